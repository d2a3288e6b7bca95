package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the versioning service whether this version of the application must or should be
 * updated. The service ({@link RequestURLBuilder#getAMPGetVersionURL()}, with the X_AMP_MID and
 * X_AMP_UA headers; the user agent carries the application version) answers
 * {"updateLevel":int,"message":s,"storeUrl":s}. Levels: 0 nothing to do, 1 forced update, 2
 * optional update, 3 quit only, 4 information. Any failure counts as level 0.
 */
public class VODEVersionManager {

    public static final String TAG_UPDATE_LEVEL = "updateLevel";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_STORE_URL = "storeUrl";

    private static VODEVersionManager sInstance = null;

    private Version mVersion = new Version(0, null, null);

    /**
     * Called once on the main thread, after initialize has returned.
     */
    public interface VODEVersionManagerCallback {
        void onVersionReceived(Version version);
    }

    /**
     * One answer of the versioning service.
     */
    public static class Version {

        private final int updateLevel;
        private final String message;
        private final String storeUrl;

        public Version(int updateLevel, String message, String storeUrl) {
            this.updateLevel = updateLevel;
            this.message = message;
            this.storeUrl = storeUrl;
        }

        public int getUpdateLevel() {
            return updateLevel;
        }

        public String getMessage() {
            return message;
        }

        public String getStoreUrl() {
            return storeUrl;
        }
    }

    public static synchronized VODEVersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new VODEVersionManager();
        }
        return sInstance;
    }

    /**
     * Fetches the version answer on a worker thread, keeps it and hands it to callback on the
     * main thread.
     */
    public void initialize(final Context context, final VODEVersionManagerCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Version version = fetch(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVersion = version;
                        callback.onVersionReceived(version);
                    }
                });
            }
        }, "VODEVersionManager").start();
    }

    private static Version fetch(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(RequestURLBuilder.getAMPGetVersionURL()).openConnection();
            String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            connection.setRequestProperty("X_AMP_MID", aid == null ? "" : aid);
            connection.setRequestProperty("X_AMP_UA", RequestURLBuilder.getUserAgent(context));
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            return new Version(json.optInt(TAG_UPDATE_LEVEL, 0),
                    json.isNull(TAG_MESSAGE) ? null : json.getString(TAG_MESSAGE),
                    json.isNull(TAG_STORE_URL) ? null : json.getString(TAG_STORE_URL));
        } catch (Exception e) {
            e.printStackTrace();
            return new Version(0, null, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int getUpdateLevel() {
        return mVersion.getUpdateLevel();
    }

    public String getMessage() {
        return mVersion.getMessage();
    }

    public String getStoreUrl() {
        return mVersion.getStoreUrl();
    }
}
