// Stand-in for Connect SDK's com.connectsdk.core.ImageInfo (not served here): an image of a media.
package com.connectsdk.core;

/**
 * An image URL with its kind and size.
 */
public class ImageInfo {
    public enum ImageType {
        Thumb, Video_Poster, Album_Art, Unknown
    }

    private String url;
    private ImageType type = ImageType.Unknown;
    private int width;
    private int height;

    public ImageInfo(String url) {
        this.url = url;
    }

    public ImageInfo(String url, ImageType type, int width, int height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public ImageType getType() {
        return type;
    }

    public void setType(ImageType type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
