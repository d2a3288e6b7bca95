package com.android.toolbox;

import android.content.Context;
import android.widget.ImageView;

/**
 * Entry point to the image loading the application plugs in: the static helpers hand each request
 * on to the ImageManagerInterface given to setImageManager, and do nothing while none is set.
 */
public class ToolBox {

    /** Kinds of image a download may ask for; the callers name none. */
    public enum IMAGETYPE {
    }

    /** The image loader the application provides. */
    public interface ImageManagerInterface {

        void initialize(Context context, String appName);

        void pickupDefaultImage(int resource_id, ImageView image_view);

        void downloadImage(String URL, ImageView image_view, boolean ask_for_thumbail, boolean high_Res, Object tag,
                IMAGETYPE... image_types);
    }

    private static final ToolBox INSTANCE = new ToolBox();

    private ImageManagerInterface mImageManager;

    private ToolBox() {
    }

    public static ToolBox getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the image manager and initializes it with the given context and application name.
     */
    public void setImageManager(ImageManagerInterface imageManager, Context context, String appName) {
        mImageManager = imageManager;
        if (imageManager != null) {
            imageManager.initialize(context, appName);
        }
    }

    public static void pickupDefaultImage(int resId, ImageView imageView) {
        ImageManagerInterface manager = INSTANCE.mImageManager;
        if (manager != null) {
            manager.pickupDefaultImage(resId, imageView);
        }
    }

    /** Downloads the full image (no thumbnail). */
    public static void downloadImage(String url, ImageView imageView) {
        downloadImage(url, imageView, false, false);
    }

    public static void downloadImage(String url, ImageView imageView, boolean askForThumbnail, boolean highRes,
            IMAGETYPE... imageTypes) {
        ImageManagerInterface manager = INSTANCE.mImageManager;
        if (manager != null) {
            manager.downloadImage(url, imageView, askForThumbnail, highRes, null, imageTypes);
        }
    }

    /** Same path as downloadImage(String, ImageView): the image manager decides how the image appears. */
    public static void downloadImageWithoutFade(String url, ImageView imageView) {
        downloadImage(url, imageView);
    }
}
