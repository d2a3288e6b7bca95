package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides media properties.
 */
public class MediaInfo {

    /**
     * Specified constant for unknown stream duration.
     */
    public static final long UNKNOW_DURATION = -1;

    /**
     * Specified constant for invalid stream type.
     */
    public static final int STREAM_TYPE_INVALID = -1;

    /**
     * Specified constant for no stream type.
     */
    public static final int STREAM_TYPE_NONE = 0;

    /**
     * Specified constant specified as stream type for buffered media type. Can be used as a parameter in
     * {@link com.orange.labs.cast.MediaInfo.Builder#setStreamType(int) setStreamType(int)}.
     */
    public static final int STREAM_TYPE_BUFFERED = 1;

    /**
     * Specified constant for stream type specified for live media type. Can be used as a parameter in
     * {@link com.orange.labs.cast.MediaInfo.Builder#setStreamType(int) setStreamType(int)}.
     */
    public static final int STREAM_TYPE_LIVE = 2;

    private String mContentId;
    private String mContentType;
    private JSONObject mCustomData;
    private MediaMetadata mMetadata;
    /**
     * Milliseconds. It stays 0 when the builder never sets it, or when the JSON has no usable
     * "duration".
     */
    private long mStreamDuration;
    private int mStreamType;

    /**
     * List of {@link MediaTrack} available for the content.
     */
    private List<MediaTrack> mMediaTracks;
    private TextTrackStyle mTextTrackStyle;

    /**
     * Matching is case-sensitive. Any unlisted name, such as "live", maps to STREAM_TYPE_INVALID,
     * just like "NULL".
     */
    private int getStreamTypeFromString(String streamType) {
        switch (streamType) {
            case "NONE":
                return STREAM_TYPE_NONE;
            case "BUFFERED":
                return STREAM_TYPE_BUFFERED;
            case "LIVE":
                return STREAM_TYPE_LIVE;
            case "INVALID":
                return STREAM_TYPE_INVALID;
            case "NULL":
            default:
                return STREAM_TYPE_INVALID;
        }
    }

    /**
     * Stores the builder's references as they are, the images in the metadata. contentType,
     * metadata and the other optional fields stay null when never set.
     */
    private MediaInfo(Builder createParams) {
        mContentId = createParams.contentId;
        mContentType = createParams.contentType;
        mCustomData = createParams.customData;
        mMetadata = createParams.metadata;
        mStreamDuration = createParams.streamDuration;
        mStreamType = createParams.streamType;
        mMediaTracks = createParams.mediaTracks;
        mTextTrackStyle = createParams.textTrackStyle;
        // The images go out with the metadata, which is made for them when none was set.
        if (createParams.images != null) {
            if (mMetadata == null) {
                mMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            }
            for (WebImage image : createParams.images) {
                mMetadata.addImage(image);
            }
        }
    }

    /**
     * "content_id", "mime_type" and "stream_type" are required, and getString throws JSONException
     * when they are missing. Every other key is optional.
     */
    MediaInfo(JSONObject jsonSERVER) throws JSONException {
        mContentId = jsonSERVER.getString("content_id");
        mContentType = jsonSERVER.getString("mime_type");
        mStreamType = getStreamTypeFromString(jsonSERVER.getString("stream_type"));
        if (jsonSERVER.has("meta_data")) {
            mMetadata = MediaMetadata.fromJSON(jsonSERVER.getJSONObject("meta_data"));
        }
        if (jsonSERVER.has("tracks") && !jsonSERVER.isNull("tracks")) {
            mMediaTracks = MediaTrack.fromJSON(jsonSERVER.getJSONObject("tracks"));
        }

        if (jsonSERVER.has("duration")) {
            if (!jsonSERVER.isNull("duration")) {
                // The server sends seconds. For example, 12.5 becomes 12500 ms. The long cast
                // truncates, so 0.0004 becomes 0. NaN and infinite values leave the duration
                // unchanged.
                double seconds = jsonSERVER.optDouble("duration", 0);
                if (!Double.isNaN(seconds) && !Double.isInfinite(seconds)) {
                    mStreamDuration = (long) (1000 * seconds);
                }
            } else {
                mStreamDuration = 0;
            }
        }
        if (jsonSERVER.has("custom_data") && !jsonSERVER.isNull("custom_data")) {
            mCustomData = jsonSERVER.getJSONObject("custom_data");
        }
    }

    /**
     * Returns 1 if content id, type, stream type, metadata, duration or custom data changed, and 0
     * otherwise. Tracks are replaced without affecting the result. Keys absent from the JSON leave
     * their fields untouched.
     */
    public int update(JSONObject jsonSERVER) throws JSONException {
        int hasChanged = 0;
        String contentId = jsonSERVER.getString("content_id");
        if (!contentId.equals(mContentId)) {
            mContentId = contentId;
            // The flag is only ever ORed, so one change anywhere keeps the result at 1.
            hasChanged |= 1;
        }
        String contentType = jsonSERVER.getString("mime_type");
        if (!contentType.equals(mContentType)) {
            mContentType = contentType;
            hasChanged |= 1;
        }
        int streamType = getStreamTypeFromString(jsonSERVER.getString("stream_type"));
        if (streamType != mStreamType) {
            mStreamType = streamType;
            hasChanged |= 1;
        }
        if (jsonSERVER.has("meta_data")) {
            MediaMetadata newMetadata = MediaMetadata.fromJSON(jsonSERVER.getJSONObject("meta_data"));
            if (!newMetadata.equals(mMetadata)) {
                mMetadata = newMetadata;
                hasChanged |= 1;
            }
        }
        if (jsonSERVER.has("tracks") && !jsonSERVER.isNull("tracks")) {
            mMediaTracks = MediaTrack.fromJSON(jsonSERVER.getJSONObject("tracks"));
        }
        if (jsonSERVER.has("duration")) {
            long duration = 0;
            if (!jsonSERVER.isNull("duration")) {
                double seconds = jsonSERVER.optDouble("duration", 0);
                // Unlike the constructor, this does not filter NaN or infinity. A Java long cast
                // turns NaN into 0 and +Infinity into Long.MAX_VALUE.
                duration = (long) (1000 * seconds);
            }
            if (duration != mStreamDuration) {
                mStreamDuration = duration;
                hasChanged |= 1;
            }
        }
        if (jsonSERVER.has("custom_data") && !jsonSERVER.isNull("custom_data")) {
            JSONObject newCustomData = jsonSERVER.getJSONObject("custom_data");
            // Custom data is adopted when none was held. Values are compared by their serialized text.
            if (newCustomData != null && (mCustomData == null || !newCustomData.toString().equals(mCustomData.toString()))) {
                mCustomData = newCustomData;
                hasChanged |= 1;
            }
        }
        return hasChanged;
    }

    /**
     * Returns the list of {@link MediaTrack}s associated with this media.
     * It may return {@code null} if there are no tracks info.
     */
    public List<MediaTrack> getMediaTracks() {
        return mMediaTracks;
    }

    /**
     * Returns the stream type specified for this media.
     */
    public int getStreamType() {
        return mStreamType;
    }

    /**
     * Returns media content id
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Returns MIME <a href="http://www.w3schools.com/media/media_mimeref.asp"
     * target="_blank">[W3C]</a> content type.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Provides custom data, if any was set.
     */
    public JSONObject getCustomData() {
        return mCustomData;
    }

    /**
     * Returns the {@link MediaMetadata} associated with this media.
     */
    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * The duration of the media stream, in milliseconds.
     */
    public long getStreamDuration() {
        return mStreamDuration;
    }

    /**
     * Returns the media text track style.
     */
    public TextTrackStyle getTextTrackStyle() {
        return mTextTrackStyle;
    }

    /**
     * Sets the media text track style.
     */
    public void setTextTrackStyle(TextTrackStyle trackStyle) {
        mTextTrackStyle = trackStyle;
    }

    public void setMediaTracks(List<MediaTrack> mediaTracks) {
        mMediaTracks = mediaTracks;
    }

    /**
     * Serializes this media for sending. Duration goes out as "stream_duration" in milliseconds,
     * while the constructor reads "duration" in seconds. "meta_data" is omitted when mMetadata is null. On
     * JSONException the partly filled object is still returned.
     */
    public JSONObject buildContentInfoJSON() {
        JSONObject json = new JSONObject();

        try {
            // Written as the numeric constant, whereas the JSON constructor expects a name such as
            // "LIVE".
            json.put("stream_type", mStreamType);
            json.put("content_id", mContentId);
            json.put("mime_type", mContentType);

            if (mMediaTracks != null && mMediaTracks.size() > 0) {
                // "tracks" is written as the array of the track ids.
                long[] trackIds = new long[mMediaTracks.size()];
                for (int i = 0; i < trackIds.length; i++) {
                    trackIds[i] = mMediaTracks.get(i).getId();
                }
                json.put("tracks", this.buildTracksJSON(trackIds));
            }

            json.put("stream_duration", mStreamDuration);

            if (mCustomData != null) {
                json.put("custom_data", mCustomData);
            }

            if (mMetadata == null) {
                return json;
            }
            JSONObject metadata = new JSONObject();
            metadata.put("media_type", mMetadata.getMediaType());
            Map<String, Object> metaDataContent = mMetadata.getMetadata();
            // Metadata entries are copied flat next to "media_type". An entry keyed "media_type"
            // or "images" would overwrite or be overwritten.
            Iterator it = metaDataContent.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pair = (Map.Entry) it.next();
                metadata.put(pair.getKey(), pair.getValue());
            }
            JSONArray images = new JSONArray();
            for (WebImage webImage : mMetadata.getImages()) {
                images.put(webImage.toJSON());
            }
            if (images.length() > 0) {
                metadata.put("images", images);
            }

            json.put("meta_data", metadata);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Copies the given ids into a JSON array. A null or empty input yields an empty array.
     */
    public JSONArray buildTracksJSON(long[] tracks) {
        JSONArray json = new JSONArray();

        if (tracks != null && tracks.length > 0) {
            for (long i : tracks) {
                json.put(i);
            }
        }

        return json;
    }

    /**
     * Identity is content id, content type, stream type and duration only. Metadata, custom data
     * and tracks are ignored. The content id must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaInfo)) {
            return false;
        }
        MediaInfo other = (MediaInfo) o;
        return mContentId.equals(other.getContentId())
                && (mContentType == null ? other.getContentType() == null : mContentType.equals(other.getContentType()))
                && mStreamType == other.getStreamType()
                && mStreamDuration == other.getStreamDuration();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Arrays.hashCode(new Object[]{mContentId, mContentType, mStreamType, mStreamDuration});
    }

    /**
     * A Builder class for {@link com.orange.labs.cast.MediaInfo}.
     */
    public static class Builder {
        private final String contentId;
        private String contentType;
        private List<WebImage> images;
        private MediaMetadata metadata;
        /**
         * Defaults to 0, which is STREAM_TYPE_NONE, when setStreamType is not called.
         */
        private int streamType;
        private long streamDuration;
        private List<MediaTrack> mediaTracks;
        private TextTrackStyle textTrackStyle;
        private JSONObject customData;

        /**
         * Constructs a Builder with the given mandatory {@link com.orange.labs.cast.MediaInfo}
         * properties.
         *
         * @param contentId Set the media content id.
         */
        public Builder(String contentId) throws IllegalArgumentException {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.contentId = contentId;
        }

        /**
         * Set the MIME <a href="http://www.w3schools.com/media/media_mimeref.asp"
         * target="_blank">[W3C]</a> content type of the media.
         *
         * @throws IllegalArgumentException if the content type is {@code null} or empty.
         */
        public Builder setContentType(String contentType)
                throws IllegalArgumentException {
            if (contentType == null || contentType.isEmpty()) {
                throw new IllegalArgumentException();
            }
            this.contentType = contentType;
            return this;
        }

        /**
         * Sets custom application-specific data.
         *
         * @param customData a {@link org.json.JSONObject JSONObject} containing custom data.
         */
        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Sets the media's metadata.
         */
        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Sets the media's stream duration in milliseconds. It cannot be a
         * negative value.
         */
        public Builder setStreamDuration(long streamDuration)
                throws IllegalArgumentException {
            // Zero is accepted. UNKNOW_DURATION (-1) is rejected, like any negative value.
            if (streamDuration < 0) {
                throw new IllegalArgumentException();
            }
            this.streamDuration = streamDuration;
            return this;
        }

        /**
         * @see MediaInfo#setTextTrackStyle(TextTrackStyle)
         */
        public Builder setTextTrackStyle(TextTrackStyle textTrackStyle) {
            this.textTrackStyle = textTrackStyle;
            return this;
        }

        /**
         * Sets the media stream type.
         *
         * @param streamType See {@link MediaInfo#STREAM_TYPE_BUFFERED MediaInfo.STREAM_TYPE_*} for possible values.
         */
        public Builder setStreamType(int streamType)
                throws IllegalArgumentException {
            // Only the four STREAM_TYPE_* constants are accepted.
            if (streamType != STREAM_TYPE_NONE && streamType != STREAM_TYPE_BUFFERED
                    && streamType != STREAM_TYPE_INVALID && streamType != STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException();
            }
            this.streamType = streamType;
            return this;
        }

        /**
         * @see MediaInfo#setMediaTracks(List)
         */
        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            this.mediaTracks = mediaTracks;
            return this;
        }

        /**
         * Set the list of {@link com.orange.labs.cast.common.oms.images.WebImage} to display on the receiver
         * for this media.
         */
        public Builder setImages(List<WebImage> images) {
            this.images = images;
            return this;
        }

        /**
         * Builds a {@link com.orange.labs.cast.MediaInfo} with the given parameters.
         */
        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
