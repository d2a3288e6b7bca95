/*
 * Holds an image URL with its width and height. It carries them across processes as a Parcel and
 * to the receiver as JSON, both holding the same three values. equals and hashCode compare all
 * three.
 */
package com.orange.labs.cast.common.oms.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image on the web, with its size in pixels (0 when unknown).
 */
public class WebImage implements Parcelable {

    public static final Parcelable.Creator<WebImage> CREATOR = new Parcelable.Creator<WebImage>() {
        public WebImage createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: URL string, then width, then height.
            // Changing one order without the other swaps or corrupts the values.
            return new WebImage(Uri.parse(in.readString()), in.readInt(), in.readInt());
        }

        public WebImage[] newArray(int size) {
            return new WebImage[size];
        }
    };

    private final Uri mUrl;
    private final int mWidth;
    private final int mHeight;

    public WebImage(Uri url) {
        this(url, 0, 0);
    }

    public WebImage(Uri url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public Uri getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @return {"url":..,"width":..,"height":..}
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", mUrl.toString());
        json.put("width", mWidth);
        json.put("height", mHeight);
        return json;
    }

    /**
     * Reads what {@link #toJSON()} writes.
     */
    public static WebImage fromJSON(JSONObject json) throws JSONException {
        // A missing width or height falls back to 0 through optInt, the value for an unknown size,
        // while a missing url throws JSONException.
        return new WebImage(Uri.parse(json.getString("url")), json.optInt("width"), json.optInt("height"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebImage)) return false;
        WebImage that = (WebImage) o;
        return mUrl.equals(that.mUrl) && mWidth == that.mWidth && mHeight == that.mHeight;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal images hash alike; for
        // example, width 2 and height 3 give 31*(31*h+2)+3, where h is the URL's hash.
        return 31 * (31 * mUrl.hashCode() + mWidth) + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrl.toString());
        out.writeInt(mWidth);
        out.writeInt(mHeight);
    }
}
