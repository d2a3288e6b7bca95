package com.orange.labs.fr.vode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.EntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BackEnd;
import standin.Decoder;
import standin.SignInServer;
import standin.TvStick;

/**
 * The host's part, as a launcher and the system would do it under Robolectric: starts the stand-ins on loopback, gives
 * the device a connected Wi-Fi network, launches EntryActivity, starts each activity the app asks for, finishes the
 * ones it finishes, hands results back, and lets the main looper and the app's worker threads run. Used by the start
 * command (StartSession) and by the screen tests.
 */
public final class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** For each activity of the stack, the request code it was started with for a result, or -1. */
    private final List<Integer> requests = new ArrayList<>();

    /** The intents the app started for other apps (store, browser, mail chooser), in order. */
    public final List<Intent> external = new ArrayList<>();

    /** Starts the stand-ins, sets a connected Wi-Fi network and launches the app as the launcher does. */
    public static AppHost launch() throws IOException {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static AppHost launch(Intent intent) throws IOException {
        BackEnd.start();
        SignInServer.start();
        TvStick.start();
        Decoder.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // a device has its own ANDROID_ID (terminal registration, orders and play info send it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a9c7d3b2468");
        AppHost host = new AppHost();
        intent.setClass(app, EntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.start(intent, -1);
        host.settle(3000);
        // as a user waits for the start to end: the main screen met the sign-in's user info (not under an update gate)
        host.waitFor(() -> RightAccessManager.getInstance().isAllReady());
        return host;
    }

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        return type.cast(top());
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        if (intent.getComponent() == null) {
            external.add(intent); // a chooser or an implicit intent: the system's, not shown here
            return;
        }
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return; // an activity of another app (store, browser, mail): the system's, not shown here
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        requests.remove(stack.size() - 1);
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        requests.add(requestCode);
    }

    /** Runs the main looper, the app's worker threads and the clock for about that long, as the device would. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds, for at most ten seconds; returns whether it held. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    /** Settles until the condition holds (at most ten seconds), else fails with the screen shown. */
    public void expect(java.util.function.BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("not seen on the screen:\n" + screen());
        }
    }

    /** Starts what the app asked for, and takes finished activities off the stack, handing their result back. */
    private void step() {
        for (int i = 0; i < stack.size(); i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult()) != null) {
                start(next.intent, next.requestCode);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> done = stack.remove(i);
            int requestCode = requests.remove(i);
            if (wasTop) {
                done.pause().stop();
            }
            done.destroy();
            if (wasTop && !stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                }
                stack.get(stack.size() - 1).restart().start().resume().windowFocusChanged(true);
            }
        }
    }

    /**
     * Ends the app as the system does when its task is removed: destroys the activities, topmost first, so that what
     * they hold (sign-in session, receivers) is let go before the next launch in the same JVM.
     */
    public void quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
        requests.clear();
        settle(300);
    }

    /** Presses back on the window on top: a dialog shown over the activity, else the activity. */
    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle(500);
    }

    /** The window roots shown now, the activity's first and the dialogs and popups over it after. */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View v : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
                if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The views shown now, in drawing order, topmost window last. */
    public List<View> visibleViews() {
        List<View> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The id name of a view, or null. */
    public static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A text of the screen: each visible view that has an id or a text, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== ").append(top() == null ? "(no activity)"
                : top().getClass().getSimpleName()).append('\n');
        for (View v : visibleViews()) {
            String id = idName(v);
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (v instanceof android.webkit.WebView) {
                text = String.valueOf(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            }
            if (text != null && text.length() > 0) {
                sb.append(id == null ? "" : "[" + id + "] ").append('"').append(text.toString().replace('\n', ' '))
                        .append('"').append('\n');
            } else if (id != null && (v.isClickable() || v instanceof ImageView || v instanceof AdapterView)) {
                sb.append('[').append(id).append("] (").append(v.getClass().getSimpleName()).append(")\n");
            }
        }
        return sb.toString();
    }

    /** The first visible view whose id name or text is that, topmost window first. */
    public View find(String idOrText) {
        List<View> views = visibleViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (idOrText.equals(idName(v)) || (v instanceof TextView
                    && idOrText.contentEquals(((TextView) v).getText().toString()))) {
                return v;
            }
        }
        return null;
    }

    /** The texts of the visible text views with that id name, in drawing order. */
    public List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (View v : visibleViews()) {
            if (v instanceof TextView && id.equals(idName(v))) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Taps a view as a finger would: an item of a list, or the nearest clickable view; waits for it to show first (at
     * most ten seconds), as a user waits for what is still loading.
     */
    public boolean tap(String idOrText) {
        if (!waitFor(() -> find(idOrText) != null)) {
            return false;
        }
        tap(find(idOrText));
        return true;
    }

    public void tap(View v) {
        // what reached the main thread before the finger (statuses from the TV, answers) is handled first, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                child.performClick();
                settle(800);
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle(800);
                return;
            }
        }
        v.performClick();
        settle(800);
    }

    /** Presses the keyboard's action key (search, go, done...) in that field, as its imeOptions name it. */
    public boolean enter(String idOrText) {
        View v = find(idOrText);
        if (!(v instanceof TextView)) {
            return false;
        }
        ((TextView) v).onEditorAction(((TextView) v).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle(800);
        return true;
    }

    /** Draws the windows shown now into a PNG. */
    public void shot(String path) throws IOException {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            c.save();
            c.translate(at[0], at[1]);
            root.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
