/*
 * Describes one cast-device route for the media router. The id and name given to Builder, and the
 * description, extras and volume set on it, are copied into final fields when build is called.
 * Every other getter returns a fixed value.
 */
package com.orange.labs.cast.common.mediarouter.media;

import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * What a route shows of a cast device: name, description, volume and the device in the extras.
 * A cast route is remote, enabled, has a variable volume and no control filters.
 */
public final class MediaRouteDescriptor {

    private final String mId;
    private final String mName;
    private final String mDescription;
    private final Bundle mExtras;
    private final int mVolume;
    private final int mVolumeMax;
    /**
     * Nothing in this class adds to this list, so getControlFilters always returns an empty list,
     * which MediaRouteSelector.matchesControlFilters treats as a match for every selector.
     */
    private final List<IntentFilter> mControlFilters = new ArrayList<>();

    /**
     * Copies the builder's values once, so later setter calls on the same Builder leave this
     * descriptor unchanged. The Bundle is the same object, though, so later edits to it still show
     * through getExtras.
     */
    private MediaRouteDescriptor(Builder builder) {
        mId = builder.id;
        mName = builder.name;
        mDescription = builder.description;
        mExtras = builder.extras;
        mVolume = builder.volume;
        mVolumeMax = builder.volumeMax;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isConnecting() {
        return false;
    }

    public List<IntentFilter> getControlFilters() {
        return mControlFilters;
    }

    public int getPlaybackType() {
        return MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE;
    }

    /**
     * -1: the sound does not go through a stream of this phone.
     */
    public int getPlaybackStream() {
        return -1;
    }

    public int getVolumeHandling() {
        return MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getVolumeMax() {
        return mVolumeMax;
    }

    /**
     * -1: no presentation display.
     */
    public int getPresentationDisplayId() {
        return -1;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * Fields left unset keep Java defaults: description and extras are null, and volume and
     * volumeMax are 0.
     */
    public static final class Builder {
        private final String id;
        private final String name;
        private String description;
        private Bundle extras;
        private int volume;
        private int volumeMax;

        /**
         * id and name are final here, so they cannot be changed once the Builder exists.
         */
        public Builder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setVolume(int volume) {
            this.volume = volume;
            return this;
        }

        public Builder setVolumeMax(int volumeMax) {
            this.volumeMax = volumeMax;
            return this;
        }

        public MediaRouteDescriptor build() {
            return new MediaRouteDescriptor(this);
        }
    }
}
