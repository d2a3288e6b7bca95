/*
 * Stand-in for com.labgency.tools.requests.RequestManager (the vendor request library, not served here). Only the
 * members the project calls: it makes real HTTP GET requests on a worker pool and calls its listeners back on the
 * main looper.
 */
package com.labgency.tools.requests;

import android.os.Handler;
import android.os.Looper;

import ch.boye.httpclientandroidlib.Header;

import com.labgency.tools.requests.handlers.RequestErrors;
import com.labgency.tools.requests.listeners.IRequestStateChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lazily created singleton running GET requests. Every registered listener gets every event, on the main looper, so a
 * listener registered right after addRequest still gets the events of that request.
 */
public class RequestManager {

    private static RequestManager sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private final AtomicInteger mNextId = new AtomicInteger();

    private final List<IRequestStateChangeListener> mListeners = new ArrayList<IRequestStateChangeListener>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public synchronized void registerStateChangeListener(IRequestStateChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterStateChangeListener(IRequestStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Queues a GET of url and returns the id (>= 0, unique) that its events carry.
     */
    public int addRequest(final String name, final String url) {
        final int id = mNextId.getAndIncrement();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                get(id, name, url);
            }
        });
        return id;
    }

    private void get(final int id, final String name, final String url) {
        post(new Event() {
            public void send(IRequestStateChangeListener l) {
                l.onRequestStarted(id, url);
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            final int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final byte[] body = in == null ? new byte[0] : readAll(in);
            final Header[] headers = headers(connection.getHeaderFields());
            post(new Event() {
                public void send(IRequestStateChangeListener l) {
                    if (status >= 200 && status < 300) {
                        l.onRequestComplete(id, body, name, headers);
                    } else {
                        l.onRequestError(id, RequestErrors.HTTP_ERROR, name, body, headers);
                    }
                }
            });
        } catch (IOException e) {
            post(new Event() {
                public void send(IRequestStateChangeListener l) {
                    l.onRequestError(id, RequestErrors.NETWORK_ERROR, name, null, new Header[0]);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Header[] headers(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() == null) {
                continue; // the status line
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * Hands the event to a copy of the listener list on the main looper (listeners unregister while called).
     */
    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IRequestStateChangeListener> copy;
                synchronized (RequestManager.this) {
                    copy = new ArrayList<IRequestStateChangeListener>(mListeners);
                }
                for (IRequestStateChangeListener l : copy) {
                    event.send(l);
                }
            }
        });
    }

    private interface Event {
        void send(IRequestStateChangeListener l);
    }

    private static class BasicHeader implements Header {

        private final String mName;

        private final String mValue;

        BasicHeader(String name, String value) {
            mName = name;
            mValue = value;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }
}
