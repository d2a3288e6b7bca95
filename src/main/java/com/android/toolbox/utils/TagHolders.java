package com.android.toolbox.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import android.view.View;

/**
 * Keeps views (tabs, for instance) by id, each tagged with a MetaTag naming the object it stands
 * for (a fragment, for instance, which may be null).
 */
public class TagHolders<V extends View, T> {

    /** The tag set on each holder view. */
    public static class MetaTag<T> {

        private final int mId;
        private final T mTag;
        private final String mName;

        public MetaTag(int id, T tag, String name) {
            mId = id;
            mTag = tag;
            mName = name;
        }

        public int getId() {
            return mId;
        }

        public T getTag() {
            return mTag;
        }

        public String getName() {
            return mName;
        }
    }

    private final Map<Integer, V> mHolders = new LinkedHashMap<Integer, V>();
    private final Map<Integer, MetaTag<T>> mTags = new LinkedHashMap<Integer, MetaTag<T>>();

    /**
     * Tags the holder view with a MetaTag(id, tag, name) and keeps it under id.
     */
    public void addHolder(int id, V holder, T tag, String name) {
        MetaTag<T> metaTag = new MetaTag<T>(id, tag, name);
        holder.setTag(metaTag);
        mHolders.put(id, holder);
        mTags.put(id, metaTag);
    }

    /**
     * @return the holder added with this id (the position), or null.
     */
    public V getHolderByPosition(int position) {
        return mHolders.get(position);
    }

    /**
     * @return the holder whose tag object has this hash code, or null.
     */
    public V getHolderByFragment(int tagHashCode) {
        for (MetaTag<T> metaTag : mTags.values()) {
            if (metaTag.getTag() != null && metaTag.getTag().hashCode() == tagHashCode) {
                return mHolders.get(metaTag.getId());
            }
        }
        return null;
    }
}
