/*
 * Acts as the client-side media controller for a cast session, turning commands such as load,
 * play, pause, seek, stop, mute, volume, track selection and status requests into messages from
 * OrampCommandsBuilder and sending them through Cast.CastApi on one namespace. Each command
 * returns a PendingResult that builds and sends its message only when a result callback is
 * attached, then passes the send's Status to the caller as a MediaChannelResult. Incoming messages
 * reach onMessageReceived, where STATUS messages create or update the cached MediaStatus and fire
 * the metadata and status listeners. The cached status feeds the getters and the position
 * estimate, and onMediaStatusUpdated stamps the time that getApproximateStreamPosition
 * extrapolates from. setActiveMediaTracks reads the cached media info when it sends, so a STATUS
 * must have arrived before it can succeed.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.network.oramp.OrampCommandsBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a Cast.MessageReceivedCallback so incoming messages reach onMessageReceived, which
 * is the only place in this class that assigns mMediaStatus.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    public static final String TAG = "RemoteMediaPlayer";

    /**
     * Result codes carried by Status objects; the only one this class creates itself is
     * STATUS_FAILED, used for results that fail locally without anything being sent.
     */
    public final static int STATUS_SUCCEEDED = 0;
    public final static int STATUS_FAILED = 2100;
    public final static int STATUS_CANCELED = 2002;
    public final static int STATUS_REPLACED = 4;
    public final static int STATUS_TIMED_OUT = 3;

    /**
     * Values for the resumeState argument of seek; the two-argument seek passes
     * RESUME_STATE_UNCHANGED.
     */
    public final static int RESUME_STATE_UNCHANGED = 0;
    public final static int RESUME_STATE_PLAY = 1;
    public final static int RESUME_STATE_PAUSE = 2;

    /**
     * Null until the first STATUS message. After that it is updated in place through update() and
     * is never set back to null by this class.
     */
    private MediaStatus mMediaStatus = null;
    /**
     * Every outgoing command is sent on this namespace through getNamespace(); there is no setter,
     * so it keeps its initial value.
     */
    private String mNamespace = "com.orange.cast.media";

    /**
     * Wall-clock milliseconds from Date.getTime() of the last status refresh, 0 before any;
     * getApproximateStreamPosition subtracts it from System.currentTimeMillis(), which uses the
     * same epoch clock.
     */
    private long lastStreamInfoTimestamp = 0;

    /**
     * Single listener slots. Each setter replaces the previous listener, and setting null silences
     * notifications because both dispatch methods check for null before calling.
     */
    private OnMetadataUpdatedListener mOnMetadataUpdatedCallback = null;
    private OnStatusUpdatedListener mOnStatusUpdatedCallback = null;

    /**
     * Starts with no cached status, so the getters return null or 0 until a STATUS message
     * arrives.
     */
    public RemoteMediaPlayer() {

    }

    /**
     * Returns the approximate current stream position.
     * This method compute the current stream position, according stream reported time, current time and playback rate
     *
     * @return Estimated stream position
     */
    public long getApproximateStreamPosition() {

        // With no status received yet there is no position or timestamp to extrapolate from.
        if (mMediaStatus == null)   {
            return 0;
        } else {

            double playbackRate = mMediaStatus.getPlaybackRate();
            long position = mMediaStatus.getStreamPosition();
            int playerState = mMediaStatus.getPlayerState();
            // Duration comes from the cached media info, so a status without media info also gives
            // 0 here.
            long duration = getStreamDuration();

            // Example: a status reporting position 12000 but carrying no media info returns 0, not
            // 12000, because the duration is 0.
            if (duration == 0)  {
                return 0;

            } else if (playbackRate == 0 || playerState != MediaStatus.PLAYER_STATE_PLAYING)  {
                // Any player state other than PLAYER_STATE_PLAYING, or a rate of exactly 0,
                // returns the last reported position without adding elapsed time.
                return position;

            }    else {
                // Example: reported position 10000, last status stamped 2500 ms ago and duration
                // 60000 give 12500. Elapsed milliseconds are added one to one, and playbackRate is
                // only tested for zero above.
                long totalPosition = position + (System.currentTimeMillis() - lastStreamInfoTimestamp);

                // The clamp applies only to a positive duration: with duration 60000 and an
                // extrapolated 61000, 60000 is returned. A negative duration skips the clamp and
                // returns the extrapolated value.
                if ((duration > 0) && (totalPosition > duration))
                    return duration;
                else
                    return totalPosition;

            }
        }
    }

    public MediaInfo getMediaInfo() {
        // Null both before the first status and when the cached status carries no media info.
        return mMediaStatus != null ? mMediaStatus.getMediaInfo() : null;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public long getStreamDuration() {
        // 0 is the fallback when either the status or its media info is missing, and
        // getApproximateStreamPosition treats a 0 duration as nothing to report.
        if ((mMediaStatus != null)  &&
            (mMediaStatus.getMediaInfo() != null))
            return mMediaStatus.getMediaInfo().getStreamDuration();
        else
            return 0;
    }

    public PendingResult<MediaChannelResult> load(final OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay) {
        return load(apiClient, mediaInfo, autoplay, 0, null);
    }

    /**
     * Defaults to autoplay false, start position 0 and no custom data.
     */
    public PendingResult<MediaChannelResult> load(final OrangeApiClient apiClient, final MediaInfo mediaInfo) {
        return load(apiClient, mediaInfo, false, 0, null);
    }

    public PendingResult<MediaChannelResult> load(final OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition) {
        return load(apiClient, mediaInfo, autoplay, playPosition, null);
    }

    /**
     * The connection check runs once, at the moment load is called, and both the client and its
     * controller must report connected. If either does not, the returned result fails with
     * STATUS_FAILED and no message is ever sent.
     */
    public PendingResult<MediaChannelResult> load(final OrangeApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition, final JSONObject customData) {
        if (apiClient.isConnected() && (apiClient.getController().isConnected())) {
            // Nothing is sent when this object is created. The load message is built from the
            // captured arguments and sent each time setResultCallback runs, so attaching two
            // callbacks sends two load messages.
            return new PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return null;
                }

                @Override
                public MediaChannelResult await(long time, TimeUnit units) {
                    return null;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                    // The send's Status is passed on unchanged as the MediaChannelResult status.
                    // Playback changes themselves reach mMediaStatus only through STATUS messages
                    // handled in onMessageReceived.
                    Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildLoadMessage(mediaInfo, autoplay, playPosition, customData)).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                        // The callback is notified whatever status the send reports
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });

                        }
                });

                }
            };

        }
        else {
            // Failure result shared by every call on the disconnected PendingResult; its getStatus
            // builds a new Status(STATUS_FAILED) on each call.
            final MediaChannelResult fail = new MediaChannelResult() {
                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return new Status(STATUS_FAILED);
                }
            };

            // Unlike the connected branch, await returns the failure directly, and
            // setResultCallback invokes the callback synchronously on the caller's thread before
            // it returns.
            return new PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return fail;
                }

                @Override
                public MediaChannelResult await(long time, TimeUnit units) {
                    return fail;
                }

                @Override
                public void setResultCallback(final ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }

                @Override
                public void setResultCallback(ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                    callback.onResult(fail);
                }
            };

        }
    }

    public PendingResult<MediaChannelResult> play(OrangeApiClient apiClient, JSONObject customData) {
        return play(apiClient);
    }

    /**
     * Makes no connection check. The play message is created and sent only when setResultCallback
     * is called, and the callback receives the send's Status with null custom data.
     */
    public PendingResult<MediaChannelResult> play(final OrangeApiClient apiClient) {
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildPlayMessage()).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(final Status result) {
                        callback.onResult(new MediaChannelResult() {
                            @Override
                            public JSONObject getCustomData() {
                                return null;
                            }

                            @Override
                            public Status getStatus() {
                                return result;
                            }
                        });
                    }
                });
            }

        };


    }

    /**
     * Uses the same deferred send as play with the pause message. mMediaStatus keeps its old
     * player state until a later STATUS reports the change.
     */
    public PendingResult<MediaChannelResult> pause(final OrangeApiClient apiClient) {
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildPauseMessage()).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(final Status result) {
                        callback.onResult(new MediaChannelResult() {
                            @Override
                            public JSONObject getCustomData() {
                                return null;
                            }

                            @Override
                            public Status getStatus() {
                                return result;
                            }
                        });
                    }
                });
            }

        };
    }

    public PendingResult<MediaChannelResult> pause(OrangeApiClient apiClient, JSONObject customData) {
        return pause(apiClient);
    }

    public PendingResult<MediaChannelResult> requestStatus(final OrangeApiClient apiClient) {
        // Same connection check as load. Like load, the callback below fires whatever status the
        // send reports.
        if (apiClient.isConnected() && (apiClient.getController().isConnected())) {
            return new PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return null;
                }

                @Override
                public MediaChannelResult await(long time, TimeUnit units) {
                    return null;
                }

                @Override
                public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }

                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                    // This callback carries only the send's Status and null custom data. The
                    // cached status changes only when onMessageReceived handles a STATUS message.
                    Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildInfoMessage()).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });
                        }
                    });
                }

            };

        }
        else {
            // Same failure path as the disconnected branch of load: STATUS_FAILED, delivered
            // synchronously, with nothing sent.
            final MediaChannelResult fail = new MediaChannelResult() {
                @Override
                public JSONObject getCustomData() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return new Status(STATUS_FAILED);
                }
            };

            return new PendingResult<MediaChannelResult>() {
                @Override
                public MediaChannelResult await() {
                    return fail;
                }

                @Override
                public MediaChannelResult await(long time, TimeUnit units) {
                    return fail;
                }

                @Override
                public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                    setResultCallback(callback, 0, null);
                }

                @Override
                public void setResultCallback(ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                    callback.onResult(fail);
                }
            };
        }
    }

    public PendingResult<MediaChannelResult> seek(OrangeApiClient apiClient, long position) {
        return seek(apiClient, position, RESUME_STATE_UNCHANGED);
    }

    /**
     * The position is captured when seek is called and sent when a callback is attached. The
     * cached status, and so getApproximateStreamPosition, keeps the old position until a new
     * STATUS arrives.
     */
    public PendingResult<MediaChannelResult> seek(final OrangeApiClient apiClient, final long position, int resumeState) {
        //TODO Implementer également resumeState
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildSeekMessage(position)).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });
                        }
                });
            }

        };

    }

    public PendingResult<MediaChannelResult> seek(OrangeApiClient apiClient, long position, int resumeState, JSONObject customData) {
        return seek(apiClient, position, resumeState);
    }

    /**
     * The listener runs from onMediaInfoUpdated, on the first status that carries media info and
     * on each later update that sets bit 1.
     */
    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        mOnMetadataUpdatedCallback = listener;
    }

    /**
     * The listener runs from onMediaStatusUpdated, on the first status and on each later update
     * that sets bit 2.
     */
    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mOnStatusUpdatedCallback = listener;
    }

    public PendingResult<MediaChannelResult> setStreamMute(OrangeApiClient apiClient, boolean muteState, JSONObject customData) {
        return setStreamMute(apiClient, muteState);
    }

    /**
     * Same deferred send as play. The mute flag is captured at call time and sent with no
     * connection check.
     */
    public PendingResult<MediaChannelResult> setStreamMute(final OrangeApiClient apiClient, final boolean muteState) {
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildMuteMessage(muteState)).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });
                        }
                    });
            }

        };

    }

    public PendingResult<MediaChannelResult> setStreamVolume(OrangeApiClient apiClient, double volume, JSONObject customData) throws IllegalArgumentException {
        return setStreamVolume(apiClient, volume);
    }

    /**
     * The range check runs immediately, before the deferred send, and both bounds are inclusive.
     * For example, 0.0 and 1.0 are accepted, while 1.5 or -0.1 throw before any PendingResult
     * exists.
     */
    public PendingResult<MediaChannelResult> setStreamVolume(final OrangeApiClient apiClient, final double volume) throws IllegalArgumentException {
        if ((volume < 0.0) || (volume > 1.0))
            throw new IllegalArgumentException("Volume must be a value between 0.0 and 1.0");

        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildVolumeMessage(volume)).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });
                        }
                    });
            }

        };

    }

    /**
     * Track IDs are paired with the media info cached when setResultCallback runs, not when this
     * method is called, so a STATUS received in between changes what is sent.
     */
    public PendingResult<MediaChannelResult> setActiveMediaTracks(final OrangeApiClient apiClient, final long[] trackIds) {
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }
            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }
            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }
                @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                // Without a cached status carrying media info, such as before the first STATUS
                // message, nothing is sent and the callback gets STATUS_FAILED synchronously.
                if ((mMediaStatus != null) &&
                        (mMediaStatus.getMediaInfo() != null))
                    Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildUpdateTrackMessage(mMediaStatus.getMediaInfo(), trackIds)).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(final Status result) {
                                callback.onResult(new MediaChannelResult() {
                                    @Override
                                    public JSONObject getCustomData() {
                                        return null;
                                    }
                                    @Override
                                    public Status getStatus() {
                                        return result;
                                    }
                                });
                            }
                        });
                else {
                    callback.onResult(new MediaChannelResult() {
                        @Override
                        public JSONObject getCustomData() {
                            return null;
                        }
                        @Override
                        public Status getStatus() {
                            return new Status(STATUS_FAILED);
                        }
                    });
                }
            }
        };
    }

    /**
     * Same deferred send as play. The cached status is left unchanged until the receiver reports a
     * new state through a STATUS message.
     */
    public PendingResult<MediaChannelResult> stop(final OrangeApiClient apiClient) {
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return null;
            }
            @Override
            public MediaChannelResult await(long time, TimeUnit units) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<MediaChannelResult> callback) {
                setResultCallback(callback, 0, null);
            }

            @Override
            public void setResultCallback(final ResultCallback<MediaChannelResult> callback, long time, TimeUnit units) {
                Cast.CastApi.sendMessage(apiClient, getNamespace(), OrampCommandsBuilder.buildStopMessage()).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(final Status result) {
                            callback.onResult(new MediaChannelResult() {
                                @Override
                                public JSONObject getCustomData() {
                                    return null;
                                }

                                @Override
                                public Status getStatus() {
                                    return result;
                                }
                            });
                        }
                    });
            }

        };
    }

    public PendingResult<MediaChannelResult> stop(OrangeApiClient apiClient, JSONObject customData) {
        return stop(apiClient);
    }

    /**
     * Every instance created in this class returns null from getCustomData, so the outcome is
     * found only in getStatus.
     */
    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface OnPreloadStatusUpdatedListener {
        void onPreloadStatusUpdated();
    }

    public interface OnQueueStatusUpdatedListener {
        void onQueueStatusUpdated();
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

        // Logs the device's friendly name and the full raw message before any parsing.
        OCastLog.d(TAG,"Msg from " + castDevice.getFriendlyName() + ": " + message);

        JSONObject json = null;

        try {
            // Malformed JSON throws JSONException, and the catch below prints and swallows it, so
            // a bad message leaves the cached status and listeners untouched.
            json = new JSONObject(message);

            // Messages with no type field are ignored.
            if ((json != null) && json.has("type")) {

                String messageType = json.getString("type");

                // Only STATUS changes state. RESPONSE, LOAD_FAILED, LOAD_CANCELLED and any unknown
                // type are accepted and dropped.
                switch (messageType)   {

                    case "RESPONSE":
                        break;

                    case "STATUS":
                        // getJSONObject throws if status is missing or is not an object, and that
                        // exception skips every update for this message.
                        JSONObject status = json.getJSONObject("status");

                        if (mMediaStatus == null) {
                            // Do the initial MediaStatus initialization
                            mMediaStatus = new MediaStatus(status);

                            // On the first status the status listener fires before the metadata
                            // listener, the reverse of the order used for later updates.
                            onMediaStatusUpdated();

                            // Also report MediaInfo update
                            if (mMediaStatus.getMediaInfo() != null) {
                                onMediaInfoUpdated();
                            }

                        } else {
                            // Update MediaStatus with new JSONObject
                            int modify = mMediaStatus.update(status);

                            // Check which data have changed. Listeners can then be notified.
                            if ((modify & 1) != 0) {
                                onMediaInfoUpdated();
                            }

                            if ((modify & 2) != 0) {
                                onMediaStatusUpdated();
                            }
                        }
                        break;

                    case "LOAD_FAILED":
                        break;

                    case "LOAD_CANCELLED":
                        break;

                    default:
                        break;
                }

            }

        } catch (JSONException e) {
            // Parse errors are only printed, so this method never throws to its caller.
            e.printStackTrace();
        }
    }

    /**
     * Public, so code outside this class can also restart the extrapolation clock and trigger the
     * status listener by calling it.
     */
    public void onMediaStatusUpdated()  {
        // Refreshed only when this method runs: on the first status, and when update sets bit 2.
        // It is refreshed before the listener runs, so a position read inside onStatusUpdated
        // extrapolates from the new timestamp.
        lastStreamInfoTimestamp = new Date().getTime();

        if (mOnStatusUpdatedCallback != null)
            mOnStatusUpdatedCallback.onStatusUpdated();

    }

    /**
     * Within this class it runs only from onMessageReceived, on the first status that carries
     * media info or on an update that sets bit 1.
     */
    public void onMediaInfoUpdated() {
        if (mOnMetadataUpdatedCallback != null)
            mOnMetadataUpdatedCallback.onMetadataUpdated();

    }

}
