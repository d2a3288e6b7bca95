/*
 * Drives an OrangeCast device through the cast library. connect builds an OrangeApiClient for the
 * CastDevice kept in the service description; launchWebApp starts the receiver and creates the
 * RemoteMediaPlayer that every media, volume and track call needs; disconnect drops client, player
 * and session together. Library results and events come back through callbacks that post to a
 * main-thread handler before calling listeners, while the checks for a missing client or player
 * and some queries answer at once on the caller's thread. Only changeTracks among the track
 * commands sends anything to the device; the others are computed from the player's media info and
 * status.
 */
package com.connectsdk.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;
import com.orange.labs.cast.BuildConfig;
import com.orange.labs.cast.Cast;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.MediaStatus;
import com.orange.labs.cast.MediaTrack;
import com.orange.labs.cast.RemoteMediaPlayer;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.images.WebImage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connect SDK service of an OrangeCast device, on the in-house cast library: connects an
 * OrangeApiClient to the CastDevice found by OrangeCastDiscoveryProvider, launches the receiver
 * application over DIAL, and drives its media player on the "com.orange.cast.media" namespace.
 * As a command processor it answers the track commands of the cast screens ("getTracks",
 * "getSelectedTracks", "toggleTracks", "changeTracks"). Every listener is called on the main
 * thread.
 */
public class OrangeCastService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl, WebAppLauncher {

    public static final String ID = "OrangeCast";

    /**
     * Handler on the main looper; post() routes library callbacks through it before any listener
     * runs.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<PlayStateListener> mPlayStateListeners = new CopyOnWriteArrayList<>();
    private final List<MediaInfoListener> mMediaInfoListeners = new CopyOnWriteArrayList<>();
    private final List<VolumeListener> mVolumeListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until connect and again after disconnect; most calls check it before doing anything.
     */
    private OrangeApiClient mApiClient;
    /**
     * Created only by a successful launchWebApp; player() refuses media calls while it is null.
     */
    private RemoteMediaPlayer mPlayer;
    private WebAppSession mSession;
    /**
     * Volatile, so a value written in a library callback is seen by callers on other threads.
     */
    private volatile boolean mConnected;

    public OrangeCastService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        // Its service filter becomes the media route control category that
        // OrangeCastDiscoveryProvider scans for.
        return new DiscoveryFilter(ID, BuildConfig.DISCOVERY_URN);
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private static ServiceCommandError error(int code, String message) {
        // An error with only a code and a message, no payload.
        return new ServiceCommandError(code, message, null);
    }

    // ---- connection

    @Override
    public void connect() {
        // A second connect while already connected is ignored.
        if (mConnected) {
            return;
        }
        // Relies on OrangeCastDiscoveryProvider having put the CastDevice into the description
        // with setDevice.
        CastDevice device = (CastDevice) serviceDescription.getDevice();
        Cast.CastOptions options = Cast.CastOptions.builder(device, mCastListener).build();
        // Built on the context held by DiscoveryManager; the cast listener, connection callbacks
        // and failure listener below all attach to this client.
        mApiClient = new OrangeApiClient.Builder(DiscoveryManager.getInstance().getContext())
                .addApi(Cast.API, options)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .build();
        // Returns at once; the outcome arrives later through onConnected or onConnectionFailed.
        mApiClient.connect();
    }

    @Override
    public void disconnect() {
        OrangeApiClient client = mApiClient;
        // The fields are cleared before the client disconnects, so if the client then reports a
        // suspension it finds mApiClient null and still reports the disconnect.
        mApiClient = null;
        mConnected = false;
        mPlayer = null;
        mSession = null;
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        // All three must hold: the flag set in onConnected, a client, and the client's own
        // connected state.
        return mConnected && mApiClient != null && mApiClient.isConnected();
    }

    private final OrangeApiClient.ConnectionCallbacks mConnectionCallbacks = new OrangeApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            // Set before posting, so isConnected is already true when the listener runs.
            mConnected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnectionSuccess(OrangeCastService.this);
                    }
                }
            });
        }

        /**
         * Cause 1 is the disconnection asked for (told without an error), 2 a lost connection.
         */
        @Override
        public void onConnectionSuspended(final int cause) {
            // True when connected, or when disconnect() already cleared the client; a suspension
            // of a client that never connected is not reported.
            final boolean wasConnected = mConnected || mApiClient == null;
            mConnected = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && wasConnected) {
                        // Example: cause 2 reaches onDisconnect as an error with code 2 and the
                        // message "connection lost".
                        listener.onDisconnect(OrangeCastService.this, cause == 1 ? null : error(cause, "connection lost"));
                    }
                }
            });
        }
    };

    private final OrangeApiClient.OnConnectionFailedListener mConnectionFailedListener = new OrangeApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(final ConnectionResult result) {
            mConnected = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The library's error code is passed on as the command error code.
                        listener.onConnectionFailure(OrangeCastService.this, error(result.getErrorCode(), "connection failed"));
                    }
                }
            });
        }
    };

    private final Cast.Listener mCastListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(final int statusCode) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Read on the main thread; if closeWebApp or disconnect cleared the session
                    // first, no one is told.
                    WebAppSession session = mSession;
                    if (session != null && session.getWebAppSessionListener() != null) {
                        session.getWebAppSessionListener().onWebAppSessionDisconnect(session, statusCode);
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The client may have been dropped between the event and this posted run.
                    if (mApiClient == null) {
                        return;
                    }
                    // The device volume from the client, cast to float for the Connect SDK volume
                    // listeners.
                    float volume = (float) Cast.CastApi.getVolume(mApiClient);
                    for (VolumeListener l : mVolumeListeners) {
                        l.onSuccess(volume);
                    }
                }
            });
        }
    };

    // ---- WebAppLauncher

    @Override
    public void launchWebApp(final String webAppId, boolean relaunchIfRunning, final WebAppSession.LaunchListener launchListener) {
        if (mApiClient == null) {
            // Answered at once, on the caller's thread, with code 7.
            launchListener.onError(error(7, "not connected"));
            return;
        }
        Cast.CastApi.launchApplication(mApiClient, webAppId, relaunchIfRunning).setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(final Cast.ApplicationConnectionResult result) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A client dropped while the launch was running also counts as
                                // failure, reported with the launch result's status code.
                                if (!result.getStatus().isSuccess() || mApiClient == null) {
                                    launchListener.onError(error(result.getStatus().getStatusCode(), "launch failed"));
                                    return;
                                }
                                RemoteMediaPlayer player = new RemoteMediaPlayer();
                                // Status and metadata listeners are set before the channel is
                                // registered, so they are in place as soon as messages arrive.
                                player.setOnStatusUpdatedListener(mStatusListener);
                                player.setOnMetadataUpdatedListener(mMetadataListener);
                                try {
                                    // Registers the player on its namespace so the receiver's
                                    // media messages reach it; if this throws, neither player nor
                                    // session is kept.
                                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient, player.getNamespace(), player);
                                } catch (Exception e) {
                                    launchListener.onError(error(2100, "cannot listen to the media channel: " + e));
                                    return;
                                }
                                // Kept only once the channel works; player() relies on it for
                                // every media call.
                                mPlayer = player;
                                LaunchSession launchSession = LaunchSession.launchSessionForAppId(webAppId);
                                launchSession.setSessionId(result.getSessionId());
                                launchSession.setService(OrangeCastService.this);
                                launchSession.setSessionType(LaunchSession.LaunchSessionType.WebApp);
                                mSession = new WebAppSession(launchSession, OrangeCastService.this);
                                // The listener gets the session before the first status request;
                                // that request's result goes to no listener, and the status itself
                                // arrives through mStatusListener.
                                launchListener.onSuccess(mSession);
                                player.requestStatus(mApiClient).setResultCallback(resultCallback(null));
                            }
                        });
                    }
                });
    }

    @Override
    public void closeWebApp(LaunchSession launchSession, final ResponseListener<Object> responseListener) {
        if (mApiClient == null) {
            responseListener.onError(error(7, "not connected"));
            return;
        }
        // Cleared at once, before the receiver confirms, so onApplicationDisconnected finds no
        // session to notify.
        mSession = null;
        Cast.CastApi.stopApplication(mApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(final Status status) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (status.isSuccess()) {
                            responseListener.onSuccess(null);
                        } else {
                            responseListener.onError(error(status.getStatusCode(), "stop failed"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the outcome of a media command to the listener (if any) on the main thread.
     */
    private <R extends com.orange.labs.cast.common.oms.api.Result> ResultCallback<R> resultCallback(final ResponseListener<Object> responseListener) {
        return new ResultCallback<R>() {
            @Override
            public void onResult(final R result) {
                // With no listener the result is dropped without posting anything.
                if (responseListener == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            // On success the library's Status object itself is the response.
                            responseListener.onSuccess(status);
                        } else {
                            responseListener.onError(error(status.getStatusCode(), "command failed"));
                        }
                    }
                });
            }
        };
    }

    /**
     * The player, or null after the listener has been told of the missing session.
     */
    private RemoteMediaPlayer player(ResponseListener<?> responseListener) {
        RemoteMediaPlayer player = mPlayer;
        // A missing client also counts, so calls after disconnect fail with code 7 instead of
        // reaching the library.
        if (player == null || mApiClient == null) {
            if (responseListener != null) {
                // The error is given synchronously, on the caller's thread.
                responseListener.onError(error(7, "no media session"));
            }
            return null;
        }
        return player;
    }

    // ---- MediaPlayer

    @Override
    public void loadMedia(MediaInfo mediaInfo, boolean autoPlay, long position, ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player == null) {
            return;
        }
        // The type is always movie; the title goes in as title, the description as subtitle, and
        // each image URL as a web image.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, mediaInfo.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, mediaInfo.getDescription());
        for (ImageInfo image : mediaInfo.getImages()) {
            metadata.addImage(new WebImage(Uri.parse(image.getUrl())));
        }
        JSONObject customData = null;
        JSONObject loadData = null;
        // Only MediaInfoWithCustomData carries custom data; a plain MediaInfo sends none of either
        // kind.
        if (mediaInfo instanceof MediaInfoWithCustomData) {
            customData = ((MediaInfoWithCustomData) mediaInfo).getCustomData();
            loadData = ((MediaInfoWithCustomData) mediaInfo).getCustomDataForLoad();
        }
        // customData goes into the media info, which remoteMediaInfo later reads back from the
        // player; loadData travels only with this load request.
        com.orange.labs.cast.MediaInfo info = new com.orange.labs.cast.MediaInfo.Builder(mediaInfo.getUrl())
                .setContentType(mediaInfo.getMimeType())
                .setStreamType(com.orange.labs.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(Math.max(0, mediaInfo.getDuration()))
                .setMetadata(metadata)
                .setCustomData(customData)
                .build();
        // position is passed straight to the player as the start point; the result reaches
        // responseListener through resultCallback.
        player.load(mApiClient, info, autoPlay, position, loadData).setResultCallback(resultCallback(responseListener));
    }

    /**
     * The device's media as Connect SDK media info, with its custom data.
     */
    private MediaInfo remoteMediaInfo() {
        RemoteMediaPlayer player = mPlayer;
        // Null when no launch has happened or the player has no media yet.
        com.orange.labs.cast.MediaInfo info = player != null ? player.getMediaInfo() : null;
        if (info == null) {
            return null;
        }
        MediaMetadata metadata = info.getMetadata();
        List<ImageInfo> images = new ArrayList<>();
        String title = null;
        String subtitle = null;
        if (metadata != null) {
            title = metadata.getString(MediaMetadata.KEY_TITLE);
            subtitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
            for (WebImage image : metadata.getImages()) {
                ImageInfo imageInfo = new ImageInfo(String.valueOf(image.getUrl()));
                // Every image comes back typed as a thumbnail, whatever it was when loaded.
                imageInfo.setType(ImageInfo.ImageType.Thumb);
                images.add(imageInfo);
            }
        }
        // loadMedia gave the URL to the media info builder, and here it comes back as the content
        // id, so the result carries the original URL.
        MediaInfoWithCustomData result = new MediaInfoWithCustomData(info.getContentId(), info.getContentType(), title, subtitle, images);
        // The custom data the receiver holds is returned, so the app can read back what loadMedia
        // sent.
        result.setCustomData(info.getCustomData());
        result.setDuration(info.getStreamDuration());
        return result;
    }

    @Override
    public void getMediaInfo(MediaInfoListener mediaInfoListener) {
        // Synchronous; passes null when nothing is loaded.
        mediaInfoListener.onSuccess(remoteMediaInfo());
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(final MediaInfoListener mediaInfoListener) {
        // Subscribers only hear later metadata updates; nothing is sent when subscribing.
        mMediaInfoListeners.add(mediaInfoListener);
        return new ServiceSubscription<MediaInfoListener>() {
            @Override
            public void unsubscribe() {
                mMediaInfoListeners.remove(mediaInfoListener);
            }
        };
    }

    private final RemoteMediaPlayer.OnMetadataUpdatedListener mMetadataListener = new RemoteMediaPlayer.OnMetadataUpdatedListener() {
        @Override
        public void onMetadataUpdated() {
            post(new Runnable() {
                @Override
                public void run() {
                    MediaInfo info = remoteMediaInfo();
                    // Updates for which no media info can be built are not passed on.
                    if (info != null) {
                        for (MediaInfoListener l : mMediaInfoListeners) {
                            l.onSuccess(info);
                        }
                    }
                }
            });
        }
    };

    /**
     * Posted, so that the player has stamped the status time before positions are read.
     */
    private final RemoteMediaPlayer.OnStatusUpdatedListener mStatusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Each status update informs both play state subscribers and volume
                    // subscribers.
                    PlayStateStatus state = playState();
                    for (PlayStateListener l : mPlayStateListeners) {
                        l.onSuccess(state);
                    }
                    MediaStatus status = mPlayer != null ? mPlayer.getMediaStatus() : null;
                    if (status != null) {
                        for (VolumeListener l : mVolumeListeners) {
                            // Here volume subscribers get the stream volume from the media status,
                            // whereas onVolumeChanged gives them the device volume.
                            l.onSuccess((float) status.getStreamVolume());
                        }
                    }
                }
            });
        }
    };

    // ---- MediaControl

    private PlayStateStatus playState() {
        RemoteMediaPlayer player = mPlayer;
        MediaStatus status = player != null ? player.getMediaStatus() : null;
        if (status == null) {
            // No launch or no status yet gives Unknown.
            return PlayStateStatus.Unknown;
        }
        switch (status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                return PlayStateStatus.Idle;
            case MediaStatus.PLAYER_STATE_PLAYING:
                return PlayStateStatus.Playing;
            case MediaStatus.PLAYER_STATE_PAUSED:
                return PlayStateStatus.Paused;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return PlayStateStatus.Buffering;
            // Any other player state maps to Unknown.
            default:
                return PlayStateStatus.Unknown;
        }
    }

    @Override
    public void play(ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player != null) {
            // play, pause, stop, seek and setVolume share this pattern: player() answers a missing
            // session, otherwise the library call's result reaches the listener through
            // resultCallback on the main thread.
            player.play(mApiClient).setResultCallback(resultCallback(responseListener));
        }
    }

    @Override
    public void pause(ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player != null) {
            player.pause(mApiClient).setResultCallback(resultCallback(responseListener));
        }
    }

    @Override
    public void stop(ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player != null) {
            player.stop(mApiClient).setResultCallback(resultCallback(responseListener));
        }
    }

    @Override
    public void seek(long position, ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player != null) {
            player.seek(mApiClient, position).setResultCallback(resultCallback(responseListener));
        }
    }

    @Override
    public void getDuration(DurationListener durationListener) {
        RemoteMediaPlayer player = player(durationListener);
        if (player != null) {
            // Read from the player's last known status and answered synchronously.
            durationListener.onSuccess(player.getStreamDuration());
        }
    }

    @Override
    public void getPosition(PositionListener positionListener) {
        RemoteMediaPlayer player = player(positionListener);
        if (player != null) {
            // An estimate the player derives from its last status, answered synchronously.
            positionListener.onSuccess(player.getApproximateStreamPosition());
        }
    }

    @Override
    public void getPlayState(PlayStateListener playStateListener) {
        // Synchronous, mapped from the cached status by playState.
        playStateListener.onSuccess(playState());
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(final PlayStateListener playStateListener) {
        mPlayStateListeners.add(playStateListener);
        return new ServiceSubscription<PlayStateListener>() {
            @Override
            public void unsubscribe() {
                mPlayStateListeners.remove(playStateListener);
            }
        };
    }

    // ---- VolumeControl

    @Override
    public void setVolume(float volume, ResponseListener<Object> responseListener) {
        RemoteMediaPlayer player = player(responseListener);
        if (player != null) {
            // Sets the media stream volume, whereas getVolume reads the device volume through
            // Cast.CastApi.
            player.setStreamVolume(mApiClient, volume).setResultCallback(resultCallback(responseListener));
        }
    }

    @Override
    public void getVolume(VolumeListener volumeListener) {
        if (mApiClient == null) {
            volumeListener.onError(error(7, "not connected"));
        } else {
            volumeListener.onSuccess((float) Cast.CastApi.getVolume(mApiClient));
        }
    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> responseListener) {
        try {
            // Success is reported as soon as the call returns, without waiting for a device
            // result; any exception is reported with code 2100.
            Cast.CastApi.setMute(mApiClient, isMute);
            responseListener.onSuccess(null);
        } catch (Exception e) {
            responseListener.onError(error(2100, "mute failed: " + e));
        }
    }

    @Override
    public void getMute(MuteListener muteListener) {
        if (mApiClient == null) {
            muteListener.onError(error(7, "not connected"));
        } else {
            // Answered synchronously from the client's current mute state.
            muteListener.onSuccess(Cast.CastApi.isMute(mApiClient));
        }
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(final VolumeListener volumeListener) {
        mVolumeListeners.add(volumeListener);
        return new ServiceSubscription<VolumeListener>() {
            @Override
            public void unsubscribe() {
                mVolumeListeners.remove(volumeListener);
            }
        };
    }

    // ---- track commands

    private static String typeName(int type) {
        switch (type) {
            case MediaTrack.TYPE_TEXT:
                return "text";
            case MediaTrack.TYPE_AUDIO:
                return "audio";
            case MediaTrack.TYPE_VIDEO:
                return "video";
            default:
                return "unknown";
        }
    }

    private List<MediaTrack> tracks() {
        RemoteMediaPlayer player = mPlayer;
        com.orange.labs.cast.MediaInfo info = player != null ? player.getMediaInfo() : null;
        // An empty list rather than null, so callers can loop without checks.
        return info != null && info.getMediaTracks() != null ? info.getMediaTracks() : new ArrayList<MediaTrack>();
    }

    private Set<Long> activeTrackIds() {
        Set<Long> ids = new HashSet<>();
        // Ids collected into a set for the contains checks in the track commands.
        MediaStatus status = mPlayer != null ? mPlayer.getMediaStatus() : null;
        if (status != null && status.getActiveTrackIds() != null) {
            for (long id : status.getActiveTrackIds()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The first track of the type whose language is (or, with same false, is not) French.
     */
    private static MediaTrack findTrack(List<MediaTrack> tracks, int type, boolean french) {
        for (MediaTrack track : tracks) {
            // Compares with the language code "fre"; with french false, any other language, null
            // included, matches.
            if (track.getType() == type && "fre".equals(track.getLanguage()) == french) {
                return track;
            }
        }
        return null;
    }

    /**
     * Runs the track commands named by the command's method; the answer reaches its listener on
     * the main thread.
     */
    @Override
    public void sendCommand(final ServiceCommand<?> command) {
        // Posted, so the command runs and answers on the main thread even when sent from another
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                runTrackCommand(command);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void runTrackCommand(final ServiceCommand<?> command) {
        final ResponseListener<Object> responseListener = command.getResponseListener();
        List<MediaTrack> tracks = tracks();
        Set<Long> active = activeTrackIds();
        // The command's HTTP method field carries the track command name.
        String method = String.valueOf(command.getHttpMethod());
        switch (method) {
            case "getTracks": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (MediaTrack track : tracks) {
                    Map<String, Object> map = new HashMap<>();
                    // Each track becomes a map of its id, type name, language, name and whether it
                    // is active.
                    map.put("id", track.getId());
                    map.put("type", typeName(track.getType()));
                    map.put("language", track.getLanguage());
                    map.put("name", track.getName());
                    map.put("active", active.contains(track.getId()));
                    list.add(map);
                }
                responseListener.onSuccess(list);
                break;
            }
            case "getSelectedTracks": {
                Map<String, Object> map = new HashMap<>();
                if (!tracks.isEmpty()) {
                    int audioCount = 0;
                    // Stays "und" when no active audio track has a language.
                    String language = "und";
                    for (MediaTrack track : tracks) {
                        if (track.getType() == MediaTrack.TYPE_AUDIO) {
                            audioCount++;
                            // With several active audio tracks, the last one in list order wins.
                            if (active.contains(track.getId()) && track.getLanguage() != null) {
                                language = track.getLanguage();
                            }
                        }
                    }
                    // Both keys are left out entirely when the media has no tracks.
                    map.put("audioTracksCount", audioCount);
                    map.put("audioLanguage", language);
                }
                responseListener.onSuccess(map);
                break;
            }
            case "toggleTracks": {
                // VOSTFR set means the original version is on: go to French audio without
                // subtitles; otherwise go to the original audio with French subtitles.
                boolean vostfr = Boolean.TRUE.equals(((Map<String, Object>) command.getPayload()).get("VOSTFR"));
                MediaTrack audio = findTrack(tracks, MediaTrack.TYPE_AUDIO, vostfr);
                // With VOSTFR set no subtitle is chosen, so text becomes -1 below.
                MediaTrack text = vostfr ? null : findTrack(tracks, MediaTrack.TYPE_TEXT, true);
                if (audio == null) {
                    responseListener.onError(error(0, "no track to switch to"));
                    break;
                }
                Map<String, Integer> select = new HashMap<>();
                select.put("audio", (int) audio.getId());
                select.put("text", text != null ? (int) text.getId() : -1);
                // Only computes the selection; nothing is sent to the device. Example: VOSTFR
                // false, English audio id 2 and French text id 5 give audio 2 and text 5.
                responseListener.onSuccess(select);
                break;
            }
            case "changeTracks": {
                // The payload maps type names such as "audio" and "text" to track ids, in the form
                // toggleTracks answers with.
                final Map<String, Object> select = (Map<String, Object>) command.getPayload();
                RemoteMediaPlayer player = player(responseListener);
                if (player == null) {
                    break;
                }
                Set<Long> ids = new HashSet<>();
                for (MediaTrack track : tracks) {
                    // Active tracks of types the payload does not name, such as video, stay on.
                    if (active.contains(track.getId()) && !select.containsKey(typeName(track.getType()))) {
                        ids.add(track.getId());
                    }
                }
                for (Object id : select.values()) {
                    // A negative id, such as text -1 from toggleTracks, turns that type off: its
                    // old track was left out above and nothing is added.
                    if (id instanceof Number && ((Number) id).longValue() >= 0) {
                        ids.add(((Number) id).longValue());
                    }
                }
                long[] trackIds = new long[ids.size()];
                int i = 0;
                for (Long id : ids) {
                    trackIds[i++] = id;
                }
                player.setActiveMediaTracks(mApiClient, trackIds).setResultCallback(
                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(final RemoteMediaPlayer.MediaChannelResult result) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result.getStatus().isSuccess()) {
                                            // On success the requested payload is echoed back as
                                            // the answer.
                                            responseListener.onSuccess(select);
                                        } else {
                                            responseListener.onError(error(result.getStatus().getStatusCode(), "changeTracks failed"));
                                        }
                                    }
                                });
                            }
                        });
                break;
            }
            default:
                // Any other method name, including "null" from a missing method, fails with code
                // 0.
                responseListener.onError(error(0, "unknown command " + method));
                break;
        }
    }
}
