/*
 * Loads images from URLs into ImageViews. load first checks an LRU memory cache keyed by sample
 * size and URL; otherwise it records the key as pending for the view and downloads and decodes on
 * a four-thread pool. The bitmap is cached and posted to the main thread, where it is set only if
 * the view still waits for that key. initialize must run before getInstance returns non-null, and
 * the first call's tag and scaleDown stay.
 */
package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous image loader with a memory cache. Images are downloaded and decoded on a worker
 * pool and set on their ImageView on the main thread, unless the view has been given another
 * image since (recycled list rows). Thumbnails are decoded at half size; with scaleDown every
 * image is decoded at half the size again.
 */
public class ImageManager {

    public static boolean DEBUG = false;

    private static ImageManager sInstance = null;

    private final String mTag;
    private final boolean mScaleDown;
    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The last image asked for each view (main thread only). */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

    private ImageManager(String tag, boolean scaleDown) {
        mTag = tag;
        mScaleDown = scaleDown;
        // an eighth of the heap, counted in kilobytes
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes in kilobytes to match the cache limit, at least 1 so a tiny bitmap still
                // counts toward eviction.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized void initialize(Context context, String tag, boolean scaleDown) {
        if (sInstance == null) {
            sInstance = new ImageManager(tag, scaleDown);
        }
    }

    public static ImageManager getInstance() {
        return sInstance;
    }

    /**
     * Shows the resource resId and drops any download still due for the view.
     */
    public void PickupDefaultImage(int resId, ImageView imageView) {
        mPending.remove(imageView);
        imageView.setImageResource(resId);
    }

    public void downloadThumbnail(String url, ImageView imageView) {
        load(url, imageView, 2);
    }

    public void download(String url, ImageView imageView) {
        load(url, imageView, 1);
    }

    private void load(final String url, final ImageView imageView, int sampleSize) {
        // Example: a thumbnail (2) with scaleDown decodes with inSampleSize 4 under key "4|url", a
        // separate cache entry from the same URL at another size.
        final int inSampleSize = mScaleDown ? sampleSize * 2 : sampleSize;
        final String key = inSampleSize + "|" + url;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            // A cache hit drops the pending key, so a slower download of an older image cannot
            // overwrite this one.
            mPending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        mPending.put(imageView, key);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, inSampleSize);
                // A failed fetch leaves the view as it was; its pending entry stays until the next
                // load or PickupDefaultImage.
                if (bitmap == null) {
                    return;
                }
                mCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread like every other use of mPending; a later load
                        // for the view changed its key, so a stale bitmap is only cached.
                        if (key.equals(mPending.get(imageView))) {
                            mPending.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url, int inSampleSize) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (DEBUG) {
                Log.d(mTag, "ImageManager " + status + " " + url);
            }
            // Any status but 200 gives null, and nothing is cached.
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder shrinks each side by this factor, e.g. 2 gives half the width and
            // height, a quarter of the pixels.
            options.inSampleSize = inSampleSize;
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(mTag, "ImageManager " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
