/*
 * Carries the descriptive metadata of a receiver application: its name, sender identifier,
 * application id, images and supported namespaces. It also lets that metadata cross process
 * boundaries as an Android Parcelable. The Parcel constructor and writeToParcel must handle the
 * fields in the same order. equals and hashCode both cover all five fields, so instances can be
 * compared or used as keys by value.
 */
package com.orange.labs.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMetadata implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
     * calls newArray when an array of this type is unparcelled.
     */
    public static final Parcelable.Creator<ApplicationMetadata> CREATOR = new Parcelable.Creator<ApplicationMetadata>() {
        public ApplicationMetadata createFromParcel(Parcel in) {
            return new ApplicationMetadata(in);
        }

        public ApplicationMetadata[] newArray(int size) {
            return new ApplicationMetadata[size];
        }
    };

    private final String mName;
    private final String mSenderAppIdentifier;
    private final String mApplicationId;
    /**
     * Both lists are stored by reference in the public constructor. Later changes the caller makes
     * to a passed list therefore show up in getImages, equals and hashCode.
     */
    private final List<WebImage> mWebImages;
    private final List<String> mNamespaces;

    public ApplicationMetadata(String name, String senderAppIdentifier, String applicationId, List<WebImage> webImages, List<String> namespaces) {
        mName = name;
        mSenderAppIdentifier = senderAppIdentifier;
        mApplicationId = applicationId;
        mWebImages = webImages;
        mNamespaces = namespaces;
    }

    /**
     * Reads name, sender identifier, application id, images and namespaces, which is the exact
     * order writeToParcel writes them. Reordering either side would put values into the wrong
     * fields. After this constructor, both lists are fresh ArrayLists that are never null.
     */
    public ApplicationMetadata(Parcel in) {
        mName = in.readString();
        mSenderAppIdentifier = in.readString();
        mApplicationId = in.readString();
        mWebImages = new ArrayList<WebImage>();
        in.readTypedList(mWebImages, WebImage.CREATOR);
        mNamespaces = new ArrayList<String>();
        in.readStringList(mNamespaces);
    }

    /**
     * Returns the application's name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the application identifier.
     */
    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * Returns the images associated with the application.
     */
    public List<WebImage> getImages() {
        return mWebImages;
    }

    /**
     * Returns the sender application identifier.
     */
    public String getSenderAppIdentifier() {
        return mSenderAppIdentifier;
    }

    /**
     * Compares all five fields, treating two nulls as equal, so two instances built from the same
     * values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationMetadata that = (ApplicationMetadata) o;

        return (mName != null ? mName.equals(that.mName) : that.mName == null)
                && (mSenderAppIdentifier != null ? mSenderAppIdentifier.equals(that.mSenderAppIdentifier) : that.mSenderAppIdentifier == null)
                && (mApplicationId != null ? mApplicationId.equals(that.mApplicationId) : that.mApplicationId == null)
                && (mWebImages != null ? mWebImages.equals(that.mWebImages) : that.mWebImages == null)
                && (mNamespaces != null ? mNamespaces.equals(that.mNamespaces) : that.mNamespaces == null);
    }

    /**
     * Combines the five field hashes with multiplier 31, counting a null as 0. For example, if
     * only mName is set, with hash h, the result is h*31^4 = h*923521.
     */
    @Override
    public int hashCode() {
        int result = (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mSenderAppIdentifier != null ? mSenderAppIdentifier.hashCode() : 0);
        result = 31 * result + (mApplicationId != null ? mApplicationId.hashCode() : 0);
        result = 31 * result + (mWebImages != null ? mWebImages.hashCode() : 0);
        result = 31 * result + (mNamespaces != null ? mNamespaces.hashCode() : 0);
        return result;
    }

    /**
     * Matches by List.contains, which means an exact, case-sensitive String.equals comparison.
     */
    public boolean isNamespaceSupported(String namespace) {
        return mNamespaces.contains(namespace);
    }

    /**
     * Prints the images and namespaces as counts rather than contents, and shows 0 for a null
     * list.
     */
    public String toString() {
        return new StringBuilder("applicationId: ").append(mApplicationId)
                .append(", name: ").append(mName).append(", senderAppIdentifier: ")
                .append(mSenderAppIdentifier).append(", webimages count: ")
                .append(mWebImages == null ? 0 : mWebImages.size()).append(", namespaces count: ")
                .append(mNamespaces != null ? mNamespaces.size() : 0).toString();
    }

    /**
     * Returns false at the first namespace that is missing. With [a, b] supported, asking for [a,
     * c] stops at c and returns false. An empty argument list returns true.
     */
    public boolean areNamespacesSupported(List<String> namespaces) {
        for (String namespace : namespaces) {
            if (!mNamespaces.contains(namespace)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mSenderAppIdentifier);
        out.writeString(mApplicationId);
        out.writeTypedList(mWebImages);
        out.writeStringList(mNamespaces);
    }
}
