/*
 * Holds a media's type, a map of named values and a list of images, built either by hand through
 * putString and addImage or from a received object by fromJSON. fromJSON sorts that object's keys:
 * "images" goes to the image list, "media_type" to the type, and every other key into the map.
 * equals and hashCode cover all three parts.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of a media: its type, named values (title, subtitle...) and images. On the wire the
 * values sit flat beside "media_type", with the images under "images".
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    private final int mMediaType;
    private final Map<String, Object> mMetadata = new HashMap<>();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    /**
     * Reads the "meta_data" object of a media.
     */
    public static MediaMetadata fromJSON(JSONObject metaData) throws JSONException {
        // optInt falls back to MEDIA_TYPE_GENERIC when "media_type" is absent or cannot be read as
        // a number; the loop below skips that key, so it never lands in the map.
        MediaMetadata metadata = new MediaMetadata(metaData.optInt("media_type", MEDIA_TYPE_GENERIC));
        Iterator<String> keys = metaData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("images")) {
                // getJSONArray throws JSONException when "images" is not an array, so a malformed
                // image list fails the whole parse instead of being skipped.
                JSONArray images = metaData.getJSONArray(key);
                for (int i = 0; i < images.length(); i++) {
                    metadata.addImage(WebImage.fromJSON(images.getJSONObject(i)));
                }
            } else if (!key.equals("media_type")) {
                // Values are kept as get returns them, so numbers, booleans, nested objects or
                // JSONObject.NULL may sit in the map beside strings.
                metadata.mMetadata.put(key, metaData.get(key));
            }
        }
        return metadata;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void putString(String key, String value) {
        mMetadata.put(key, value);
    }

    public String getString(String key) {
        Object value = mMetadata.get(key);
        // Values that are not strings come back through toString; for example, a stored Integer 90
        // yields "90".
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getMetadata() {
        // Returns the map itself rather than a copy, so a caller's changes alter this metadata,
        // its equality and its hash.
        return mMetadata;
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    /**
     * Never null.
     */
    public List<WebImage> getImages() {
        return mImages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaMetadata)) return false;
        MediaMetadata that = (MediaMetadata) o;
        return mMediaType == that.mMediaType && mMetadata.equals(that.mMetadata) && mImages.equals(that.mImages);
    }

    @Override
    public int hashCode() {
        // Combines the same three parts as equals, so equal objects hash alike; the hash changes
        // if the map or the image list is changed after the object is put in a hash set.
        return 31 * (31 * mMediaType + mMetadata.hashCode()) + mImages.hashCode();
    }
}
