/*
 * Checks SubjectAdapter.isExpired against dates built relative to today. A subscription counts as
 * expired on its end day and after, but not when the end day is still ahead. A blank date is never
 * expired.
 */
package com.zallalio.apps.elearning.mysubject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SubjectAdapterTest {

    @Test
    public void aSubscriptionHasExpiredOnItsEndDayAndAfterButNotBeforeOrWhenBlank() {
        // Only isExpired is used, so a bare activity, null and an empty list are enough to build
        // the adapter.
        SubjectAdapter adapter = new SubjectAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null,
                new ArrayList<SubjectItem>());

        assertTrue(adapter.isExpired(day(0)));
        assertTrue(adapter.isExpired(day(-1)));
        assertFalse(adapter.isExpired(day(1)));
        assertFalse(adapter.isExpired(""));
        assertFalse(adapter.isExpired("  "));
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Dates are formatted as yyyy-MM-dd in the default time zone, the form isExpired is given.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
