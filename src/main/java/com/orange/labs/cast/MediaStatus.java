package com.orange.labs.cast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playback state of the receiver, read from the "status" object of its STATUS messages:
 * {"player_state":"PLAYING","position":s,"playback_rate":1.0,"volume":0..1,"muted":b,
 * "media":{..}|absent,"active_tracks_ids":[..]}. Positions are sent in seconds and kept in ms.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private MediaInfo mMediaInfo;
    private int mPlayerState;
    private long mStreamPosition;
    private double mPlaybackRate;
    private double mStreamVolume;
    private boolean mMute;
    private long[] mActiveTrackIds;

    public MediaStatus(JSONObject status) throws JSONException {
        update(status);
    }

    /**
     * Takes in a new status.
     *
     * @return bit 1 when the media changed, bit 2 when the state, position, rate, volume, mute or
     * active tracks changed.
     */
    int update(JSONObject status) throws JSONException {
        int changes = 0;
        JSONObject media = status.optJSONObject("media");
        if (media == null) {
            if (mMediaInfo != null) {
                mMediaInfo = null;
                changes |= 1;
            }
        } else if (mMediaInfo == null) {
            mMediaInfo = new MediaInfo(media);
            changes |= 1;
        } else {
            changes |= mMediaInfo.update(media);
        }
        int playerState = getPlayerStateFromString(status.optString("player_state"));
        long position = (long) (1000 * status.optDouble("position", 0));
        double playbackRate = status.optDouble("playback_rate", 0);
        double volume = status.optDouble("volume", mStreamVolume);
        boolean mute = status.optBoolean("muted", mMute);
        long[] activeTrackIds = null;
        JSONArray ids = status.optJSONArray("active_tracks_ids");
        if (ids != null) {
            activeTrackIds = new long[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                activeTrackIds[i] = ids.getLong(i);
            }
        }
        if (playerState != mPlayerState || position != mStreamPosition || playbackRate != mPlaybackRate
                || volume != mStreamVolume || mute != mMute || !Arrays.equals(activeTrackIds, mActiveTrackIds)) {
            changes |= 2;
        }
        mPlayerState = playerState;
        mStreamPosition = position;
        mPlaybackRate = playbackRate;
        mStreamVolume = volume;
        mMute = mute;
        mActiveTrackIds = activeTrackIds;
        return changes;
    }

    private static int getPlayerStateFromString(String playerState) {
        switch (playerState) {
            case "IDLE":
                return PLAYER_STATE_IDLE;
            case "PLAYING":
                return PLAYER_STATE_PLAYING;
            case "PAUSED":
                return PLAYER_STATE_PAUSED;
            case "BUFFERING":
                return PLAYER_STATE_BUFFERING;
            default:
                return PLAYER_STATE_UNKNOWN;
        }
    }

    /**
     * The media being played, or null when none.
     */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * One of the PLAYER_STATE_* values.
     */
    public int getPlayerState() {
        return mPlayerState;
    }

    /**
     * Position in ms at the time of the status.
     */
    public long getStreamPosition() {
        return mStreamPosition;
    }

    public double getPlaybackRate() {
        return mPlaybackRate;
    }

    /**
     * Volume of the stream, 0 to 1.
     */
    public double getStreamVolume() {
        return mStreamVolume;
    }

    public boolean isMute() {
        return mMute;
    }

    /**
     * Ids of the tracks in use, or null when the receiver named none.
     */
    public long[] getActiveTrackIds() {
        return mActiveTrackIds;
    }
}
