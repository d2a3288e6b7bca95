/*
 * Follows the app's start-up in three cases. A plain launch must reach MainActivity with the home
 * list and a known title loaded. A stored base that differs from the one the config answer names
 * must empty the article cache, even when GetConfigTask runs with no listener. A roaming mobile
 * connection must still let GetUserLocInfoTask answer true and raise the roaming toast.
 */
package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.core.GetConfigTask;
import com.orange.labs.fr.vode.vode.core.GetUserLocInfoTask;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher's start goes Entry -> Splash (config, network info, preview universe) -> Main with the home. */
@RunWith(StandInRunner.class)
public class StartUpTest {

    @Test
    public void launcherStartEndsOnTheHome() throws Exception {
        AppHost host = AppHost.launch();
        // All three conditions are needed: MainActivity can be on top before the home list and its
        // titles have loaded.
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("list_home") != null
                && host.find("L'Orage du siècle") != null));
        host.quit();
    }

    /** A config naming another base than the stored one empties the cache, with or without a listener. */
    @Test
    public void aNewBaseEmptiesTheCacheEvenWithNoOneToTell() throws Exception {
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("L'Orage du siècle") != null));
        host.quit();
        // The app is quit, but the cache filled during the launch still holds v-orage; that is the
        // baseline the config run must clear.
        Context app = RuntimeEnvironment.getApplication();
        VODEWDataSource cache = VODEWDataSource.getInstance(app);
        assertNotNull(cache.getArticle("v-orage"));
        // commit() writes synchronously, so the changed base is in place before the task below
        // reads it.
        app.getSharedPreferences(GetConfigTask.PREFS_FILE_CONFIG, Context.MODE_PRIVATE).edit()
                .putString("base", "http://127.0.0.1:18099").commit();

        // The listener is null on purpose. host is used after quit only as a polling loop for the
        // cache check.
        ThreadPoolAsyncTask.execute(new GetConfigTask(app, null));
        assertTrue(host.waitFor(() -> cache.getArticle("v-orage") == null));
    }

    /** Roaming on the mobile network: the warning shows. */
    @Test
    public void roamingShowsItsWarning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A connected, available mobile network with subtype 0. Roaming is set on it just after.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        mobile.setRoaming(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set both by type and as the active network, so either lookup the task makes finds the
        // roaming connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        BlockingQueue<Boolean> allowed = new LinkedBlockingQueue<>();

        // allowed::add queues the task's answer from whatever thread delivers it.
        ThreadPoolAsyncTask.execute(new GetUserLocInfoTask(app, allowed::add));
        Boolean answer = null;
        // At most 100 rounds of a 100 ms wait, about 10 s. Each round first runs pending
        // main-looper work, so an answer posted to the main thread can arrive.
        for (int i = 0; i < 100 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            answer = allowed.poll(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(answer);
        // Runs the main looper once more, so a toast queued after the answer is shown before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_roaming), ShadowToast.getTextOfLatestToast());
    }
}
