/*
 * Checks that ThreadPoolAsyncTask runs onPreExecute on the calling main thread, doInBackground on
 * a worker, and onPostExecute back on the main looper, both with execute(params) and with the
 * static execute(task). It also checks that PausableHandler holds pausablePost runnables while
 * paused and runs them in their order on resume.
 */
package com.android.toolbox.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The toolbox alone: a plain Application instead of the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadTest {

    /** Records on which thread each step ran: "pre:main", "background:worker:x", "post:main:x!". */
    private static class RecordingTask extends ThreadPoolAsyncTask<Object, Void, String> {

        /**
         * The list is synchronized because the worker thread adds the background step while the
         * test thread reads.
         */
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            steps.add("pre:" + thread());
        }

        @Override
        protected String doInBackground(Object... params) {
            super.doInBackground(params);
            // With no parameters the param is "", so the result is "!".
            String param = params.length > 0 ? (String) params[0] : "";
            steps.add("background:" + thread() + ":" + param);
            return param + "!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            steps.add("post:" + thread() + ":" + result);
        }

        private static String thread() {
            // Any thread without the main looper counts as "worker".
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
        }

        /** Runs the main looper until onPostExecute has run, for at most 5 s. */
        void awaitPost() throws InterruptedException {
            // This allows at most 500 × 10 ms = 5 s. Three steps means pre, background and post
            // have all run, and idling is what lets the onPostExecute posted to the main looper
            // run.
            for (int i = 0; i < 500 && steps.size() < 3; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void asyncTaskRunsInBackgroundThenPostsOnTheMainThread() throws Exception {
        RecordingTask task = new RecordingTask();
        // execute is called from the test thread, which owns the main looper, so onPreExecute
        // records "main".
        task.execute("x");
        task.awaitPost();
        assertEquals(Arrays.asList("pre:main", "background:worker:x", "post:main:x!"), task.steps);

        // The static form used at start-up runs the task with no parameters.
        RecordingTask started = new RecordingTask();
        ThreadPoolAsyncTask.execute(started);
        started.awaitPost();
        assertEquals(Arrays.asList("pre:main", "background:worker:", "post:main:!"), started.steps);
    }

    @Test
    public void pausableHandlerHoldsPostsWhilePausedAndRunsThemOnResume() {
        final List<String> ran = new ArrayList<String>();
        // storeMessage returning true means every message posted while paused is kept, and
        // processMessage needs no work because only runnables are posted.
        PausableHandler handler = new PausableHandler() {
            @Override
            protected void processMessage(Message message) {
            }

            @Override
            protected boolean storeMessage(Message message) {
                return true;
            }
        };
        handler.pausablePost(runnable(ran, "before"));
        // The handler is not paused yet, so idling the looper runs the post at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("before"), ran);

        handler.pause();
        handler.pausablePost(runnable(ran, "a"));
        handler.pausablePost(runnable(ran, "b"));
        // The handler is paused, so idling runs neither "a" nor "b".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("before"), ran);

        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // On resume the held posts run in the order they were posted.
        assertEquals(Arrays.asList("before", "a", "b"), ran);
    }

    private static Runnable runnable(final List<String> ran, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }
}
