package com.zallalio.apps.elearning.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallalio.apps.elearning.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherShowsTheLoginForm() {
        AppDriver app = new AppDriver().launch();
        assertEquals(Login.class, app.activity().getClass());
        assertTrue(app.find("et_username").isShown());
        assertTrue(app.find("et_password").isShown());
        assertTrue(app.find("btn_login").isShown());
    }
}
