/*
 * Runs Facebook login through Login, with Facebook's side answered by the test. The sign-in
 * screen's result is handed back to Login as an activity result. The Graph "me" request, which the
 * FacebookGraph shadow keeps instead of sending, is completed with a hand-built reply. Login then
 * posts the profile to the server, and the test checks that request, the landing choice and the
 * saved user. The two private helpers build Facebook SDK objects through reflection on a declared
 * method and constructor.
 */
package com.zallalio.apps.elearning.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.DownloadActivity;
import com.zallalio.apps.elearning.HomeSteps;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook login: Facebook's sign-in and its Graph service can't be reached here, so the test answers for both
 * (the sign-in's result to Login's CallbackManager, the Graph "me" reply to Login's request); the rest runs as is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookLoginTest.FacebookGraph.class, instrumentedPackages = "com.facebook")
public class FacebookLoginTest {

    /** Stands in for Facebook's Graph service: keeps the requests sent to it, unanswered. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * Holds every request made while the test runs, and the test searches it for Login's
         * request.
         */
        static final List<GraphRequest> requests = new ArrayList<>();
        /**
         * Robolectric injects the GraphRequest this shadow belongs to.
         */
        @RealObject
        GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            requests.add(request);
            // executeAsync sends nothing and returns no task, so a callback runs only when the
            // test calls it.
            return null;
        }
    }

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void facebookSignInAndGraphReplyLogInThroughTheServerAndOpenTheChosenScreen() throws Exception {
        AppDriver app = new AppDriver().launch().tap("OK");
        // Kept because the result must be delivered to this activity, and app.activity() changes
        // once login opens the next screen.
        Activity login = app.activity();
        app.tap("btn_login_facebook");
        // Login's button starts Facebook's sign-in for a result, and its intent carries the
        // request to answer.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());

        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "4711", Arrays.asList("public_profile"), null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        // Packed under the result key that pairs with the request key read in tokenResult.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", tokenResult(signIn.intent, token));
        // Delivers RESULT_OK to Login, whose CallbackManager turns it into a successful sign-in
        // that sends the "me" request.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        app.settle();

        GraphRequest me = null;
        for (GraphRequest r : FacebookGraph.requests) { // Login's "me" request, beside the SDK's own profile request
            // Login's request is told apart by its fields parameter. If none matches, me stays
            // null and the assertion below fails with a NullPointerException.
            if ("id, first_name, last_name, email, name".equals(r.getParameters().getString("fields"))) me = r;
        }
        assertEquals("me", me.getGraphPath());
        JSONObject reply = new JSONObject().put("id", "4711").put("first_name", "Fatuma").put("last_name", "Ali")
                .put("email", "fatuma@example.com").put("name", "Fatuma Ali");
        // Calls Login's callback directly, as if the Graph reply had arrived.
        me.getCallback().onCompleted(graphResponse(me, reply));
        // Waits up to 10 s, 100 polls of 100 ms, for the landing-page choice.
        for (int i = 0; i < 100 && !shows(app, "Select landing page"); i++) app.waitFor(100);
        // The email sent is built from the Facebook id with its @ URL-encoded as %40, and the
        // names come from the reply.
        assertTrue(server.server.getRequests().contains("POST /fblogin.php?email=4711%40facebook.com&firstname=Fatuma&lastname=Ali"));

        // Choosing Bulk Download opens DownloadActivity and stores the landing page as true. The
        // saved username is the reply's full name.
        app.tap("Bulk Download").tap("OK");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(DownloadActivity.class, app.activity().getClass());
        assertTrue(AppPreferences.getLandingPage(context));
        assertEquals("Fatuma Ali", AppPreferences.getUsername(context));
        HomeSteps.waitUntilShown(app, "You have no active subscriptions.");
    }

    /** What Facebook's sign-in returns for the request Login's button sent: a token. */
    private static Parcelable tokenResult(Intent signIn, AccessToken token) throws Exception {
        // The sign-in intent carries the SDK's own request object, which the token result must
        // refer to.
        Parcelable request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        return (Parcelable) create.invoke(null, request, token);
    }

    private static GraphResponse graphResponse(GraphRequest request, JSONObject reply) throws Exception {
        // Builds a response with no connection, holding the reply both as raw text and as parsed
        // JSON.
        Constructor<GraphResponse> c = GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class,
                String.class, JSONObject.class);
        c.setAccessible(true);
        return c.newInstance(request, null, reply.toString(), reply);
    }

    private static boolean shows(AppDriver app, String key) {
        try {
            // find reports a missing view with an AssertionError, which becomes false here.
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
