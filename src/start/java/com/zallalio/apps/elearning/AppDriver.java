/*
 * Drives the app inside Robolectric as both the system and the user. Running activities sit on a
 * back stack of ActivityControllers. After every action, settle() runs the main looper, finishes
 * drawer animations, starts each activity the app asked for or records intents that leave the app,
 * and pops finished activities, until a round changes nothing. Views are found through roots()
 * (the activity window, then shown dialogs, then the latest popup), top window first, by id name,
 * text, hint, web page text or class name. screen() prints the same roots as text and also drains
 * the pending not-tapped, toast and left-the-app reports, so each one appears once.
 */
package com.zallalio.apps.elearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.apps.elearning.pushnotification.MyFirebaseMessagingService;
import com.zallalio.apps.elearning.utils.SmsReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Acts as Android and as the user for the start command and the tests: starts activities the way the
 * system would (following each startActivity), taps, types, presses back, opens the drawer and the
 * options menu, waits for the network, and tells what the screen shows.
 */
public class AppDriver {
    /**
     * Back stack, top first: only the top activity is resumed, and those under it are stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Intents with no component, which settle cannot start inside the app, as "action data";
     * screen() prints and clears them.
     */
    private final List<String> leftTheApp = new ArrayList<>();
    /**
     * Refused taps with their reason, waiting to be shown once by the next screen().
     */
    private final List<String> notTapped = new ArrayList<>();
    /**
     * Started intents not yet followed, oldest at the head; oldestStarted fills it.
     */
    private final Deque<Intent> startedIntents = new ArrayDeque<>();
    /**
     * How many of Robolectric's shown toasts screen() has already reported.
     */
    private int toastsSeen;
    /**
     * One frame at 60 frames a second.
     */
    private static final Duration FRAME = Duration.ofMillis(16);

    /** Starts the launcher activity that the manifest names, as the home screen would. */
    public AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Providers are created before the first activity so that its onCreate can already query
        // them.
        installProviders(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        settle();
        // Play services answer from their own thread, so their dialog over the screen may come a moment later
        for (int i = 0; i < 100 && topDialog() == null; i++) waitFor(20);
        return this;
    }

    /** Starts the screen an intent names, as the app's own startActivity would. */
    public AppDriver launch(Intent intent) {
        installProviders(RuntimeEnvironment.getApplication());
        start(intent);
        settle();
        return this;
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    private static void installProviders(Application app) {
        try {
            // GET_PROVIDERS fills info.providers, which is null when the manifest declares none.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        // null once the last activity has finished and been popped.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public List<String> leftTheApp() {
        return leftTheApp;
    }

    private void start(Intent intent) {
        try {
            // Only intents with a component reach here; settle sends the others to leftTheApp.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The old top is paused and stopped before the new one is built.
            if (!stack.isEmpty()) stack.peek().pause().stop();
            // setup() runs the whole launch sequence through resume, so the new top is fully
            // resumed and visible.
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and follows started and finished activities until nothing changes. */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 20 rounds, so an app that keeps starting or finishing screens cannot loop
        // forever; a round that changes anything starts over from the looper.
        for (int round = 0; round < 20; round++) {
            // While the Choreographer is paused, frame callbacks wait for the clock, so each round
            // lets one frame pass; otherwise idle() runs only the work already due.
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(FRAME); // device time moves one frame, as it does on a screen
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A drawer that moved may have shown or hidden views, so the looper runs again before
            // anything else is checked.
            if (finishDrawerMoves()) continue;
            if (activity() != null) shadowOf(activity()).setCurrentFocus(activity().getWindow().getDecorView().findFocus()); // Robolectric's getCurrentFocus reads only this
            Intent next = oldestStarted(app);
            // Started intents are followed one per round, oldest first, so when an activity starts
            // two, the later one ends up on top.
            if (next != null) {
                if (next.getComponent() == null) {
                    leftTheApp.add(next.getAction() + " " + next.getDataString());
                } else {
                    start(next);
                }
                continue;
            }
            // A finishing top is destroyed and the one under it is restarted and resumed, as when
            // the user returns to it; the round then repeats in case that activity starts or
            // finishes more.
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                continue;
            }
            // Nothing started or finished in this round, so the app is idle.
            return;
        }
    }

    /** The earliest intent the app started that is not followed yet (Robolectric hands out the latest first), so the last started is on top. */
    private Intent oldestStarted(Application app) {
        // Pushing each intent onto the head reverses Robolectric's newest-first order. Example:
        // the app starts A, then B; Robolectric gives B, then A; after both pushes A is at the
        // head, so A starts first and B last, on top.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) startedIntents.push(i);
        return startedIntents.poll();
    }

    /** Runs a drawer's open or close animation to its end, as the frames a screen draws would (none are drawn here). */
    private boolean finishDrawerMoves() {
        if (activity() == null) return false;
        List<View> all = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), all);
        boolean moved = false;
        for (View v : all) {
            if (!(v instanceof DrawerLayout)) continue;
            // Reads each side's private ViewDragHelper by its field name.
            for (String side : new String[]{"mLeftDragger", "mRightDragger"}) {
                android.support.v4.widget.ViewDragHelper dragger = ReflectionHelpers.getField(v, side);
                // While a drag is settling, each step moves the clock one frame and lets
                // computeScroll advance the drawer, capped at 100 frames, about 1.6 s of device
                // time.
                for (int i = 0; i < 100 && dragger.getViewDragState() == android.support.v4.widget.ViewDragHelper.STATE_SETTLING; i++) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
                    v.computeScroll();
                    moved = true;
                }
            }
        }
        // true when any drawer moved, which makes settle run another round.
        return moved;
    }

    /** Idles the main looper for the given time while background threads (network, tasks) finish. */
    public void waitFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        long realEnd = System.currentTimeMillis() + millis;
        // The loop runs on real time so that background threads get time to finish, settling every
        // 20 ms so their posted results are handled.
        while (System.currentTimeMillis() < realEnd) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the wait early.
                Thread.currentThread().interrupt();
                return;
            }
            settle();
        }
        if (SystemClock.uptimeMillis() < end) settle();
    }

    /** Lets device time pass at once (timers and delayed work run) without waiting for it. */
    public AppDriver later(long millis) {
        // Moves the looper's clock forward and runs every task that falls due within it; settle
        // then follows any screens that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
        return this;
    }

    /** An SMS arrives: Play services' SMS Retriever hands it to the app's SmsReceiver (Play services are
     *  missing on this host, so the retriever the app starts never delivers it itself). */
    public AppDriver sms(String message) {
        // Built with a success status and the message text, in the extras the SMS Retriever's
        // broadcast uses.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        // Called directly on a new receiver, with the top activity as its context; no broadcast is
        // sent, so no other receiver sees it.
        new SmsReceiver().onReceive(activity(), sms);
        settle();
        return this;
    }

    /** The window the user sees on top: a shown popup, dialog, or the activity's. */
    public View topRoot() {
        List<View> roots = roots();
        // The last root is the top one, because roots() adds the activity first, then dialogs in
        // shown order, then the popup; with no roots at all this throws.
        return roots.get(roots.size() - 1);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = activity();
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs of a finishing activity are left out, as their windows go with it.
            if (d.isShowing() && !ofFinishedActivity(d) && !roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView()); // shown twice, one window
        }
        // Only the latest popup can be a root; an earlier one still showing is not listed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(popup.getContentView());
        return roots;
    }

    private Dialog topDialog() {
        Dialog top = null;
        // Keeps the last dialog that is still showing, so the most recent one counts as the top.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !ofFinishedActivity(d)) top = d;
        return top;
    }

    /** A dialog of a finished activity: Android removes its window with the activity's. */
    private static boolean ofFinishedActivity(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity && ((Activity) c).isFinishing();
    }

    /** Finds a shown view by id name, by its text (or hint), or else by its class name, top window first. */
    public View find(String key) {
        View v = lookup(key);
        // The error includes the whole screen() text so a failed step shows what was there; this
        // also clears the pending reports.
        if (v == null) throw new AssertionError("no view \"" + key + "\" on screen:\n" + screen());
        return v;
    }

    private View lookup(String key) {
        List<View> roots = roots();
        if (key.matches(".+#\\d+")) { // KEY#N: the N-th such view (READ#2)
            List<View> hits = new ArrayList<>();
            String k = key.substring(0, key.lastIndexOf('#'));
            // Hits are gathered top window first and, within a window, in tree order, so #1 is the
            // topmost first match.
            for (int i = roots.size() - 1; i >= 0; i--) {
                List<View> all = new ArrayList<>();
                collect(roots.get(i), all);
                // A view counts only when a search of its own subtree finds the view itself first;
                // a layout that merely contains a match does not count.
                for (View v : all) if (find(v, k) == v) hits.add(v);
            }
            int n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            // An N outside 1 to the hit count falls through to the plain search below, which then
            // looks for the whole key, #N included.
            if (n >= 1 && n <= hits.size()) return hits.get(n - 1);
        }
        // Top window first, so a dialog's view hides a same-named view in the activity under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View root, String key) {
        // getIdentifier gives 0 for an unknown name, and the id pass then matches nothing.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (id != 0 && v.getId() == id) return v;
        for (View v : all) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // Text is compared ignoring case and surrounding spaces; the hint is tried only on
                // an empty field, because that is when it shows.
                if (t.getText().toString().trim().equalsIgnoreCase(key)
                        || (t.getText().length() == 0 && t.getHint() != null && t.getHint().toString().trim().equalsIgnoreCase(key))) return v;
            }
        }
        // A web view matches on its whole page text with tags dropped, or on its address when no
        // page data was loaded.
        for (View v : all) if (v instanceof WebView && key.equalsIgnoreCase(webText((WebView) v))) return v;
        for (View v : all) if (v.getClass().getSimpleName().equals(key)) return v; // a view with no id or text (EditText)
        return null;
    }

    private static void collect(View v, List<View> out) {
        // A hidden view is skipped together with its whole subtree. The walk is pre-order, with a
        // parent before its children, which gives find and describe their top-down order.
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Touches the centre of a shown view (scrolled into sight) as a finger does: the touch reaches whatever view a
     *  finger would reach there. A disabled view, or one with no size on screen, is not touched. With no such view,
     *  a tap on a posted notification's title sends its intent, as the notification shade does. */
    public AppDriver tap(String key) {
        View v = lookup(key);
        // With no view for the key, the notification with that title is tried, which throws when
        // there is none.
        if (v == null) return openNotification(key);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled into sight first, as a user does
        settle();
        Rect at = bounds(v);
        // Refusals are not errors: they are noted for the next screen(), and the step goes on.
        if (!v.isEnabled() || at.isEmpty()) {
            notTapped.add(key + (v.isEnabled() ? ": it has no size on screen" : ": it is disabled"));
            return this;
        }
        View root = v.getRootView();
        View target = v instanceof WebView ? v : root; // a page takes the touch itself, at its own centre
        // A web view gets coordinates inside itself; other views get window coordinates sent to
        // the root, so whatever view lies on top there takes the touch. Example: a view at 100,200
        // sized 80x40 is touched at 140,220.
        float x = v instanceof WebView ? at.width() / 2f : at.exactCenterX();
        float y = v instanceof WebView ? at.height() / 2f : at.exactCenterY();
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs between down and up, so work posted on the down runs first.
        settle();
        // The up is sent only while the window still shows, because a down may have closed its
        // dialog or popup.
        if (isOpen(root)) target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return later(ViewConfiguration.getPressedStateDuration()); // a list row takes its click once it has shown pressed
    }

    /** Whether the window a view's root belongs to is still shown (a touch may have closed it). */
    private boolean isOpen(View root) {
        // Compares root views, so a popup's content or a dialog's decor counts by the window it
        // sits in.
        for (View r : roots()) if (r.getRootView() == root) return true;
        return false;
    }

    /** Where a view lies in its window. Robolectric lays web views out at no size and place: one takes the room its
     *  parent leaves it (in a column, below the views before it). */
    private static Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Usual case: the window position and the laid-out size.
        if (v.getHeight() > 0 || !(v instanceof WebView)) return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        ViewGroup parent = (ViewGroup) v.getParent();
        int top = v.getTop();
        boolean column = parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL;
        // In a vertical LinearLayout, the web view starts below the lowest bottom of the siblings
        // before it that are not GONE.
        for (int i = 0; column && i < parent.indexOfChild(v); i++) {
            if (parent.getChildAt(i).getVisibility() != View.GONE) top = Math.max(top, parent.getChildAt(i).getBottom());
        }
        // It then reaches the parent's right and bottom edges. Example: a parent at the window
        // origin sized 1080x1920, with the view at 0,0 below a 300 px header, gives 0,300 to
        // 1080,1920.
        return new Rect(at[0], at[1] + top - v.getTop(), at[0] + parent.getWidth() - v.getLeft(), at[1] + parent.getHeight() - v.getTop());
    }

    /** Drags the seek bar KEY's thumb to N as a finger does, so its listener sees the change as the user's. */
    public AppDriver slide(String key, int n) {
        SeekBar bar = (SeekBar) find(key);
        Rect at = bounds(bar);
        // The track is the width inside the padding, and values map linearly from min to max along
        // it. Example: width 500, padding 25 on each side, range 0 to 100, gives a track of 450,
        // so the value 40 lies at 25 + 180 = 205 px from the bar's left edge.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = at.left + bar.getPaddingLeft() + track * (bar.getProgress() - bar.getMin()) / (bar.getMax() - bar.getMin());
        float to = at.left + bar.getPaddingLeft() + track * (n - bar.getMin()) / (bar.getMax() - bar.getMin());
        View root = bar.getRootView();
        long down = SystemClock.uptimeMillis();
        // Down on the current thumb, one move, then up, all at the bar's vertical centre, so the
        // change arrives as a touch by the user.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, at.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, to, at.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, to, at.exactCenterY(), 0));
        settle();
        return this;
    }

    /** A push message arrives: FCM, which this host lacks, hands it to the app's own messaging service. */
    public AppDriver push(String title, String body) {
        Bundle fcm = new Bundle();
        fcm.putString("from", RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId)); // the sender FCM names
        // These keys are in the form RemoteMessage reads for a notification payload's title and
        // body.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", title);
        fcm.putString("gcm.n.body", body);
        // setupService creates the service before the message is handed to it directly, on this
        // thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        settle();
        return this;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String titleOf(Notification n) {
        // String.valueOf turns a missing title into the text "null".
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Taps the posted notification titled KEY as the shade does: sends its intent and, if it auto-cancels, removes it. */
    private AppDriver openNotification(String key) {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!titleOf(n).equalsIgnoreCase(key)) continue;
            // Cancelled before the intent is sent, as the shade removes an auto-cancel
            // notification when it is tapped.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(posted.getTag(), posted.getId());
            try {
                // The activity this starts is picked up by settle like any other started activity.
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            settle();
            // Only the first notification whose title matches is opened.
            return this;
        }
        throw new AssertionError("no view or notification \"" + key + "\" on screen:\n" + screen());
    }

    /** Ticks or unticks the check box KEY, or the one in the row of the view KEY, as a finger does (pressed while it clicks). */
    public AppDriver check(String key) {
        View v = find(key);
        View box = v instanceof CompoundButton ? v : null;
        // Walks up one parent at a time and searches each ancestor's shown subtree, so the nearest
        // enclosing row that holds a check box wins; the walk stops where the parent is no longer
        // a View.
        for (View row = v; box == null && row.getParent() instanceof View; ) {
            row = (View) row.getParent();
            List<View> all = new ArrayList<>();
            collect(row, all);
            for (View b : all) if (box == null && b instanceof CompoundButton) box = b;
        }
        if (box == null) throw new AssertionError("no check box by \"" + key + "\" on screen:\n" + screen());
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        settle();
        return this;
    }

    /** Turns the device's network connection off or back on. */
    public AppDriver network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline; on means a connected Wi-Fi
        // network. There is no settle: the app sees the change only the next time it asks.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        return this;
    }

    public AppDriver type(String key, String text) {
        View v = find(key);
        if (v instanceof WebView) { // a web editor (richeditor.RichEditor): its page's script reports the typed text
            // The page's script never runs here, so the bridge object's onChange is called with
            // the text, as the editor would report it.
            Object page = shadowOf((WebView) v).getJavascriptInterface("RichEditorBridge");
            ReflectionHelpers.callInstanceMethod(page, "onChange", ReflectionHelpers.ClassParameter.from(String.class, text));
            settle();
            return this;
        }
        ((EditText) v).setText(text);
        settle();
        return this;
    }

    /** Chooses the spinner entry whose text is given. */
    public AppDriver select(String key, String entry) {
        View v = find(key);
        // KEY can be the spinner itself or a label in the same row.
        Spinner spinner = v instanceof Spinner ? (Spinner) v : (Spinner) beside(v, Spinner.class);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are compared by their string form, trimmed and ignoring case.
            if (String.valueOf(spinner.getItemAtPosition(i)).trim().equalsIgnoreCase(entry)) {
                spinner.setSelection(i);
                settle();
                return this;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + key);
    }

    /** Chooses the option labelled KEY (text or shown page text): taps the check box beside it in its row. */
    public AppDriver choose(String key) {
        // The first ImageView in the label's row, other than the label, is clicked directly rather
        // than touched.
        beside(find(key), ImageView.class).performClick();
        settle();
        return this;
    }

    /** The view of the given type in the same row as a label (a spinner or check box beside its text). */
    private View beside(View label, Class<?> type) {
        ViewGroup row = (ViewGroup) label.getParent();
        // Only direct siblings are searched, so the spinner or box must share the label's parent.
        for (int i = 0; i < row.getChildCount(); i++) if (type.isInstance(row.getChildAt(i)) && row.getChildAt(i) != label) return row.getChildAt(i);
        throw new AssertionError("nothing to answer beside \"" + label + "\" on screen:\n" + screen());
    }

    /** The back key, as the system sends it: to the top dialog, else through the activity's views. */
    public AppDriver back() {
        Dialog d = topDialog();
        if (d != null) {
            // A dialog gets onBackPressed directly; the activity under it gets nothing.
            d.onBackPressed();
        } else {
            Activity a = activity();
            // Down then up, as a real key press; the activity acts on back when the up arrives.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    public AppDriver openDrawer() {
        View v = activity().getWindow().getDecorView();
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View view : all) {
            if (view instanceof DrawerLayout) {
                ((DrawerLayout) view).openDrawer(GravityCompat.START);
                settle();
                return this;
            }
        }
        throw new AssertionError("no drawer on screen");
    }

    /** Builds the options menu as the action bar would and chooses an item by title or id name ("home" is Up). */
    public AppDriver menu(String key) {
        Activity a = activity();
        // A PopupMenu supplies an empty Menu to fill, since no action bar is drawn here.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        if (key.equals("home")) {
            // For "home" the activity's own menu is not built, so this Up item is the only one.
            menu.add(0, android.R.id.home, 0, "home");
        } else {
            // The same create-then-prepare calls the window makes, so items hidden while preparing
            // are skipped below.
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        int id = a.getResources().getIdentifier(key, "id", a.getPackageName());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (item.getItemId() == id || item.getItemId() == android.R.id.home || String.valueOf(item.getTitle()).equalsIgnoreCase(key))) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                settle();
                return this;
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    /** The visible options-menu items' titles. */
    public List<String> menuItems() {
        Activity a = activity();
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<String> titles = new ArrayList<>();
        // Hidden items are left out, as the action bar would leave them out.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        return titles;
    }

    /** What the screen shows: posted notifications, views a tap left untouched, the activity, then each dialog or
     *  popup over it, and toasts shown since last asked. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            Notification n = posted.getNotification();
            out.append("(notification) ").append(titleOf(n)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        for (String key : notTapped) out.append("(not tapped) ").append(key).append('\n');
        // Pending reports are cleared once printed, so each appears in one screen() only.
        notTapped.clear();
        Activity a = activity();
        // With no activity left, no dialogs or toasts are listed.
        if (a == null) return out.append("(the app is closed)\n").toString();
        out.append("== ").append(a.getClass().getSimpleName());
        if (a.getTitle() != null) out.append(" \"").append(a.getTitle()).append('"');
        out.append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            // Each later root is a dialog or popup over the ones before it, in roots() order.
            if (i > 0) out.append("-- over it:\n");
            describe(roots.get(i), out);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last call: with 3 already seen and 5 shown, indexes 3 and 4
        // are printed, and 5 is remembered.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.append("(toast) ").append(textOf(toasts.get(i))).append('\n');
        }
        toastsSeen = toasts.size();
        for (String left : leftTheApp) out.append("(left the app) ").append(left).append('\n');
        leftTheApp.clear();
        return out.toString();
    }

    private static String textOf(Toast toast) {
        View v = toast.getView();
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v != null) {
            List<View> all = new ArrayList<>();
            collect(v, all);
            for (View t : all) if (t instanceof TextView) return ((TextView) t).getText().toString();
        }
        // A toast with no view falls back to the text field its shadow records.
        return ReflectionHelpers.getField(shadowOf(toast), "text");
    }

    private static void describe(View root, StringBuilder out) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            String id = v.getId() > 0 ? idName(v) : "";
            if (v instanceof EditText) {
                EditText e = (EditText) v;
                // An empty field shows its hint in parentheses.
                out.append("[field ").append(id).append(": ").append(e.getText().length() > 0 ? e.getText() : "(" + e.getHint() + ")").append("]\n");
            } else if (v instanceof CompoundButton) {
                // CompoundButton is tested before TextView because it is one; [x] marks checked.
                out.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((CompoundButton) v).getText()).append('\n');
            } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
                // Clickable text is put in brackets, marking what a tap can act on.
                out.append(v.isClickable() ? "[" : "").append(((TextView) v).getText().toString().trim()).append(v.isClickable() ? "]" : "").append('\n');
            } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
                out.append("[spinner ").append(id).append(": ").append(((Spinner) v).getSelectedItem()).append("]\n");
            } else if (v instanceof WebView) {
                out.append("[web ").append(id).append(": ").append(webText((WebView) v)).append("]\n");
            }
        }
    }

    /** Robolectric's web views draw nothing: the host stands in for the page renderer by writing each
     *  shown page's text plainly into its web view's place. */
    private static void drawPages(Canvas canvas, View root, int left, int top) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (!(v instanceof WebView)) continue;
            String text = webText((WebView) v);
            if (text == null) continue;
            // An asset page's text begins with its address and a space (see webText), and that
            // prefix is dropped here.
            if (text.startsWith("file:///android_asset/")) text = text.substring(text.indexOf(' ') + 1);
            Rect at = bounds(v);
            int width = at.width();
            int height = at.height();
            float dp = v.getResources().getDisplayMetrics().density;
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(((WebView) v).getSettings().getDefaultFontSize() * dp); // the page's font size, as its settings give it
            // Text wraps at the view's width minus 8 dp on each side, at least 1 px, so the layout
            // can always be built.
            StaticLayout page = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) Math.max(1, width - 16 * dp)).build();
            canvas.save();
            // Clips to the view, paints it white, then draws the text inset by 8 dp.
            canvas.translate(left + at.left, top + at.top);
            canvas.clipRect(0, 0, width, height);
            canvas.drawColor(Color.WHITE);
            canvas.translate(8 * dp, 8 * dp);
            page.draw(canvas);
            canvas.restore();
        }
    }

    /** The text a web view's page shows (its tags dropped), or the address it loaded. */
    private static String webText(WebView v) {
        ShadowWebView web = shadowOf(v);
        // Data loaded with a base URL wins over plain loadData, and either one wins over a loaded
        // URL.
        String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
        String url = web.getLastLoadedUrl();
        if (page == null && url != null && url.startsWith("file:///android_asset/")) {
            try (InputStream in = v.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
                // The address is kept in front of the asset's text, separated by one space.
                page = url + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An asset that cannot be read leaves only its address.
                return url;
            }
        }
        // Head, script and style blocks are dropped with their contents, every other tag becomes a
        // space, and runs of whitespace collapse. Example: "<p>Hi <b>there</b></p>" becomes "Hi
        // there".
        return page != null ? page.replaceAll("(?s)<(head|script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() : url;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws the top window (the activity with any dialog over it) into a PNG. */
    public File screenshot(File file) throws Exception {
        View decor = activity().getWindow().getDecorView();
        // The bitmap takes the activity window's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        drawPages(canvas, decor, 0, 0);
        for (View root : roots()) {
            if (root == decor) continue;
            canvas.save();
            // Each dialog or popup is drawn centred on the activity; its own window position is
            // not used.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            drawPages(canvas, root, 0, 0);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
