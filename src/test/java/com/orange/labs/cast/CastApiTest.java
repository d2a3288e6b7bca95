/*
 * Exercises the application calls of Cast.CastApi against TvStick: it launches, reads metadata,
 * queries the running app, relaunches, stops, and queries again with nothing running. Each test
 * opens its own TvConnection in connect() and closes its client in disconnect(). Every
 * asynchronous answer goes from a ResultCallback into a LinkedBlockingQueue, which the test thread
 * polls for at most 5 s. A poll that times out returns null, so the assertion after it throws
 * NullPointerException instead of a plain assertion failure.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class CastApiTest {

    /**
     * Application id sent by every launch, and expected back from both the metadata and the
     * running-app query.
     */
    private static final String APP_ID = "CAST_RECEIVER_APP_ID";
    private TvConnection tv;

    @Before
    public void connect() throws Exception {
        tv = new TvConnection();
    }

    @After
    public void disconnect() {
        tv.client.disconnect();
    }

    /**
     * Launches APP_ID and blocks until the callback answers, so the test reads the result in
     * order. The relaunch flag goes to LaunchOptions.setRelaunchIfRunning. Returns null if no
     * result comes within 5 s.
     */
    private Cast.ApplicationConnectionResult launch(boolean relaunch) throws InterruptedException {
        final BlockingQueue<Cast.ApplicationConnectionResult> results = new LinkedBlockingQueue<>();
        LaunchOptions options = new LaunchOptions.Builder().setRelaunchIfRunning(relaunch).build();
        Cast.CastApi.launchApplication(tv.client, APP_ID, options).setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        results.add(result);
                    }
                });
        // The queue hands the result from the callback's thread to the test thread; poll waits up
        // to 5 s and gives null on timeout.
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void launchesTheAppOverDialAndRelaunchesItWhenAsked() throws Exception {
        // The first launch does not ask for a relaunch, so it only starts the app and expects the
        // application status "running".
        Cast.ApplicationConnectionResult launched = launch(false);
        assertTrue(launched.getStatus().isSuccess());
        assertEquals("running", launched.getApplicationStatus());
        assertEquals(APP_ID, Cast.CastApi.getApplicationMetadata(tv.client).getApplicationId());

        // This queue is used for both running-app queries; the poll after the first query drains
        // it, so the second poll can only see the second answer.
        final BlockingQueue<Cast.ApplicationMetadataResult> running = new LinkedBlockingQueue<>();
        Cast.CastApi.requestRunningWebAppInfo(tv.client).setResultCallback(
                new ResultCallback<Cast.ApplicationMetadataResult>() {
                    @Override
                    public void onResult(Cast.ApplicationMetadataResult result) {
                        running.add(result);
                    }
                });
        // The name of the running app is expected to equal its id, APP_ID.
        assertEquals(APP_ID, running.poll(5, TimeUnit.SECONDS).getApplicationMetadata().getName());

        // a relaunch stops the app (the TV tells the app went away) and starts it again
        tv.appDisconnections.clear();
        Cast.ApplicationConnectionResult relaunched = launch(true);
        assertTrue(relaunched.getStatus().isSuccess());
        assertTrue(relaunched.getWasLaunched());
        // The listener in TvConnection receives the relaunch's disconnection as status code 13.
        assertEquals(Integer.valueOf(13), tv.appDisconnections.poll(5, TimeUnit.SECONDS));

        final BlockingQueue<Status> stopped = new LinkedBlockingQueue<>();
        Cast.CastApi.stopApplication(tv.client).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
                stopped.add(result);
            }
        });
        // stopApplication answers through the same callback-to-queue hand-off as launch().
        assertTrue(stopped.poll(5, TimeUnit.SECONDS).isSuccess());

        // with nothing running, the query still answers: no application
        Cast.CastApi.requestRunningWebAppInfo(tv.client).setResultCallback(
                new ResultCallback<Cast.ApplicationMetadataResult>() {
                    @Override
                    public void onResult(Cast.ApplicationMetadataResult result) {
                        running.add(result);
                    }
                });
        // After the stop, the query still succeeds but carries null metadata instead of failing.
        Cast.ApplicationMetadataResult none = running.poll(5, TimeUnit.SECONDS);
        assertTrue(none.getStatus().isSuccess());
        assertNull(none.getApplicationMetadata());
    }
}
