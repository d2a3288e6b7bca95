package com.android.toolbox.thread;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask-like task run on a shared thread pool: onPreExecute runs on the calling thread,
 * doInBackground on a pool thread, then onPostExecute with its result on the main thread.
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> {

    private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors() + 1);

    private static final ExecutorService POOL = newPool();

    private static ExecutorService newPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "ThreadPoolAsyncTask");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** Executes the task with no parameters, as task.execute() would. */
    public static void execute(ThreadPoolAsyncTask<?, ?, ?> task) {
        task.start(emptyParams(task));
    }

    private static Object[] emptyParams(ThreadPoolAsyncTask<?, ?, ?> task) {
        for (Class<?> c = task.getClass(); c != ThreadPoolAsyncTask.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (!m.isBridge() && m.getName().equals("doInBackground") && types.length == 1
                        && types[0].isArray()) {
                    return (Object[]) Array.newInstance(types[0].getComponentType(), 0);
                }
            }
        }
        return new Object[0];
    }

    @SafeVarargs
    public final void execute(Params... params) {
        start(params);
    }

    @SuppressWarnings("unchecked")
    private void start(final Object[] params) {
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground((Params[]) params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    /**
     * Work of the task, on a pool thread. Returns null here.
     */
    protected Result doInBackground(Params... params) {
        return null;
    }

    protected void onPostExecute(Result result) {
    }
}
