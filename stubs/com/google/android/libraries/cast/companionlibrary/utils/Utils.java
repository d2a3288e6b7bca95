// Stand-in for the Cast Companion Library fork's utils.Utils (not served here).
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Toasts, time formatting, media info in bundles and image fetching.
 */
public final class Utils {

    private Utils() {
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Formats milliseconds as h:mm:ss, or mm:ss under an hour.
     */
    public static String formatMillis(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The media info as a bundle (title, subtitle, url, MIME type, duration, image URLs and, for
     * media with custom data, both custom data objects as JSON text).
     */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        if (info == null) {
            return bundle;
        }
        bundle.putString("title", info.getTitle());
        bundle.putString("subtitle", info.getDescription());
        bundle.putString("url", info.getUrl());
        bundle.putString("mimeType", info.getMimeType());
        bundle.putLong("duration", info.getDuration());
        ArrayList<String> images = new ArrayList<>();
        for (ImageInfo image : info.getImages()) {
            images.add(image.getUrl());
        }
        bundle.putStringArrayList("images", images);
        if (info instanceof MediaInfoWithCustomData) {
            MediaInfoWithCustomData custom = (MediaInfoWithCustomData) info;
            if (custom.getCustomData() != null) {
                bundle.putString("customData", custom.getCustomData().toString());
            }
            if (custom.getCustomDataForLoad() != null) {
                bundle.putString("customDataForLoad", custom.getCustomDataForLoad().toString());
            }
        }
        return bundle;
    }

    /**
     * The media info of {@link #mediaInfoToBundle}; a MediaInfoWithCustomData when the bundle
     * holds custom data.
     */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null || bundle.getString("url") == null) {
            return null;
        }
        ArrayList<ImageInfo> images = new ArrayList<>();
        if (bundle.getStringArrayList("images") != null) {
            for (String url : bundle.getStringArrayList("images")) {
                ImageInfo image = new ImageInfo(url);
                image.setType(ImageInfo.ImageType.Thumb);
                images.add(image);
            }
        }
        MediaInfo info;
        if (bundle.containsKey("customData") || bundle.containsKey("customDataForLoad")) {
            MediaInfoWithCustomData custom = new MediaInfoWithCustomData(bundle.getString("url"),
                    bundle.getString("mimeType"), bundle.getString("title"), bundle.getString("subtitle"), images);
            try {
                if (bundle.getString("customData") != null) {
                    custom.setCustomData(new JSONObject(bundle.getString("customData")));
                }
                if (bundle.getString("customDataForLoad") != null) {
                    custom.setCustomDataForLoad(new JSONObject(bundle.getString("customDataForLoad")));
                }
            } catch (JSONException e) {
                LogUtils.LOGE("Utils", "bad custom data", e);
            }
            info = custom;
        } else {
            info = new MediaInfo(bundle.getString("url"), bundle.getString("mimeType"), bundle.getString("title"),
                    bundle.getString("subtitle"), images);
        }
        info.setDuration(bundle.getLong("duration"));
        return info;
    }

    /**
     * Receives a fetched image on the main thread (null when it could not be fetched).
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Fetches and decodes an image on a worker thread.
     */
    public static void fetchBitmap(final String url, final BitmapCallback callback) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogUtils.LOGE("Utils", "cannot fetch image " + url, e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmap(result);
                    }
                });
            }
        }, "ccl-image").start();
    }
}
