// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteDescriptor (not served here):
// what a provider publishes about one route.
package android.support.v7.media;

import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable description of a route: id, name, state, control filters, volume and extras.
 */
public final class MediaRouteDescriptor {
    private final String mId;
    private final String mName;
    private final String mDescription;
    private final boolean mEnabled;
    private final boolean mConnecting;
    private final List<IntentFilter> mControlFilters;
    private final int mPlaybackType;
    private final int mPlaybackStream;
    private final int mVolumeHandling;
    private final int mVolume;
    private final int mVolumeMax;
    private final Bundle mExtras;

    MediaRouteDescriptor(Builder b) {
        mId = b.mId;
        mName = b.mName;
        mDescription = b.mDescription;
        mEnabled = b.mEnabled;
        mConnecting = b.mConnecting;
        mControlFilters = Collections.unmodifiableList(new ArrayList<>(b.mControlFilters));
        mPlaybackType = b.mPlaybackType;
        mPlaybackStream = b.mPlaybackStream;
        mVolumeHandling = b.mVolumeHandling;
        mVolume = b.mVolume;
        mVolumeMax = b.mVolumeMax;
        mExtras = b.mExtras;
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
        return mEnabled;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public List<IntentFilter> getControlFilters() {
        return mControlFilters;
    }

    public int getPlaybackType() {
        return mPlaybackType;
    }

    public int getPlaybackStream() {
        return mPlaybackStream;
    }

    public int getVolumeHandling() {
        return mVolumeHandling;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getVolumeMax() {
        return mVolumeMax;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * Unlike the library, a null entry among the control filters does not make the descriptor
     * invalid here.
     */
    public boolean isValid() {
        return mId != null && !mId.isEmpty() && mName != null && !mName.isEmpty();
    }

    @Override
    public String toString() {
        return "MediaRouteDescriptor{ id=" + mId + ", name=" + mName + ", description=" + mDescription
                + ", enabled=" + mEnabled + ", connecting=" + mConnecting + ", controlFilters=" + mControlFilters
                + ", volume=" + mVolume + "/" + mVolumeMax + " }";
    }

    public static final class Builder {
        private String mId;
        private String mName;
        private String mDescription;
        private boolean mEnabled = true;
        private boolean mConnecting;
        private final ArrayList<IntentFilter> mControlFilters = new ArrayList<>();
        private int mPlaybackType = MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE;
        private int mPlaybackStream = -1;
        private int mVolumeHandling = MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED;
        private int mVolume;
        private int mVolumeMax;
        private Bundle mExtras;

        public Builder(String id, String name) {
            mId = id;
            mName = name;
        }

        public Builder(MediaRouteDescriptor d) {
            mId = d.mId;
            mName = d.mName;
            mDescription = d.mDescription;
            mEnabled = d.mEnabled;
            mConnecting = d.mConnecting;
            mControlFilters.addAll(d.mControlFilters);
            mPlaybackType = d.mPlaybackType;
            mPlaybackStream = d.mPlaybackStream;
            mVolumeHandling = d.mVolumeHandling;
            mVolume = d.mVolume;
            mVolumeMax = d.mVolumeMax;
            mExtras = d.mExtras;
        }

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        public Builder addControlFilter(IntentFilter filter) {
            // A null filter is accepted here, whereas the library's builder throws
            // IllegalArgumentException.
            if (!mControlFilters.contains(filter)) {
                mControlFilters.add(filter);
            }
            return this;
        }

        public Builder setPlaybackType(int playbackType) {
            mPlaybackType = playbackType;
            return this;
        }

        public Builder setVolumeHandling(int volumeHandling) {
            mVolumeHandling = volumeHandling;
            return this;
        }

        public Builder setVolume(int volume) {
            mVolume = volume;
            return this;
        }

        public Builder setVolumeMax(int volumeMax) {
            mVolumeMax = volumeMax;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public MediaRouteDescriptor build() {
            return new MediaRouteDescriptor(this);
        }
    }
}
