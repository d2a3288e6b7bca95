// Stand-in for Connect SDK's com.connectsdk.core.MediaInfo (not served here): a media to play.
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A media: URL, MIME type, title, description, images and duration (ms).
 */
public class MediaInfo {
    private String url;
    private String mimeType;
    private String title;
    private String description;
    private List<ImageInfo> allImages;
    private long duration;

    public MediaInfo(String url, String mimeType, String title, String description, List<ImageInfo> allImages) {
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
        this.description = description;
        this.allImages = allImages != null ? allImages : new ArrayList<ImageInfo>();
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ImageInfo> getImages() {
        return allImages;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url=" + url + ", mimeType=" + mimeType + ", title=" + title
                + ", duration=" + duration + "}";
    }
}
