package com.zallalio.apps.elearning;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import elearning.server.StandInServer;

/**
 * The start command: runs the app as Android would, with Robolectric as its host, against the stand-in
 * server on 127.0.0.1. It launches the manifest's launcher activity, prints what the screen shows and
 * writes target/screens/start.png. An optional file of steps (one a line) acts as the user:
 *   tap KEY | check KEY | network on|off | type KEY TEXT | select KEY ENTRY | choose KEY | back | drawer | menu KEY | wait [MS] | shot NAME | # comment
 * KEY is a view's id name or its text (or a field's hint, or a web view's shown text), KEY#N the N-th such view;
 * MS defaults to 3000.
 *   later MS: lets MS of device time pass at once (timers fire); sms MOBILE: the SMS with the OTP the stand-in last sent
 *   to MOBILE arrives (handed to the app as Play services' SMS Retriever would).
 *   slide KEY N: drags the seek bar KEY to N; push TITLE | BODY: a push message reaches the app's messaging service
 *   as FCM would hand it on; tap TITLE on a posted notification sends its intent, as the notification shade does.
 * tap touches the centre of the view as a finger does; a disabled view, or one with no size on screen, is not touched.
 * select KEY may name the label beside a spinner; choose KEY taps the check box beside the option labelled KEY.
 * Usage: mvn -q test-compile exec:exec [-Dsteps=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("elearning.server", server.getBaseUrl());
        // The server object itself, not a string, goes into the property table. otpFor later reads
        // it back by reflection rather than by a cast to StandInServer.
        System.getProperties().put("elearning.server.instance", server);
        // A blank first argument counts as no steps file, so run() only prints the first screen
        // and takes start.png.
        if (args.length > 0 && !args[0].trim().isEmpty()) System.setProperty("start.steps", args[0].trim());
        int failures = 0;
        // Each failure's trace is printed, and the count decides the exit code.
        for (Failure f : JUnitCore.runClasses(StartApp.class).getFailures()) {
            System.out.println(f.getTrace());
            failures++;
        }
        // The server is stopped here because System.exit does not return.
        server.stop();
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Frames wait for device time, which the driver moves a frame at a time while the user waits,
        // so timers (the quiz countdown) run at the pace of the real clock, not of the frames drawn.
        ShadowChoreographer.setPaused(true);
        AppDriver app = new AppDriver().launch();
        System.out.print(app.screen());
        String steps = System.getProperty("start.steps");
        if (steps != null) {
            List<String> lines = Files.readAllLines(new File(steps).toPath());
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Splitting into at most three words keeps TEXT whole, spaces included, in w[2].
                // For example, "type et_username a b" gives w[1] = et_username and w[2] = "a b".
                // arg is everything after the first space, so a KEY for tap, check, choose or menu
                // may itself contain spaces.
                String[] w = line.split("\\s+", 3);
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                switch (w[0]) {
                    case "tap": app.tap(arg); break;
                    case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "check": app.check(arg); break;
                    // Any argument other than "off" turns the network on, including none at all.
                    case "network": app.network(!arg.equals("off")); break;
                    case "select": app.select(w[1], w.length > 2 ? w[2] : ""); break;
                    case "choose": app.choose(arg); break;
                    case "back": app.back(); break;
                    case "drawer": app.openDrawer(); break;
                    case "menu": app.menu(arg); break;
                    case "later": app.later(Long.parseLong(arg)); break;
                    case "slide": app.slide(w[1], Integer.parseInt(w[2])); break;
                    case "push": {
                        // The appended bar guarantees a second element. "push Hi" splits "Hi|"
                        // into "Hi" and "", so the body is empty. With a limit of -1 the trailing
                        // empty string is kept.
                        String[] message = (arg + "|").split("\\|", -1); // TITLE | BODY
                        app.push(message[0].trim(), message[1].trim());
                        break;
                    }
                    case "sms": app.sms("<#> Your eLearning OTP is " + otpFor(arg)); break;
                    case "wait": app.waitFor(arg.isEmpty() ? 3000 : Long.parseLong(arg)); break;
                    // continue skips printing the screen again, because a screenshot does not
                    // change it.
                    case "shot": shot(app, arg); continue;
                    default: throw new IllegalArgumentException("unknown step: " + line);
                }
                System.out.print(app.screen());
            }
        }
        // After the steps, or with none, the final screen is always written as start.png.
        shot(app, "start");
    }

    /** Writes target/screens/NAME.png, or says that the app is closed and there is no screen to draw. */
    private static void shot(AppDriver app, String name) throws Exception {
        // A null activity means every activity has finished, so there is nothing to draw.
        System.out.println(app.activity() == null ? "the app is closed: no screenshot"
                : "screenshot: " + app.screenshot(new File("target/screens/" + name + ".png")));
    }

    /** The OTP the stand-in server last sent to a mobile (the server object comes from main, outside the sandbox). */
    private static String otpFor(String mobile) throws Exception {
        Object server = System.getProperties().get("elearning.server.instance");
        return (String) server.getClass().getMethod("getOtp", String.class).invoke(server, mobile);
    }
}
