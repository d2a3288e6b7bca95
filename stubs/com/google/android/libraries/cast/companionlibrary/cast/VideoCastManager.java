// Stand-in for the Cast Companion Library fork's cast.VideoCastManager (not served here): the cast
// session of the app, on the Connect SDK layer (the selected route's ConnectableDevice and its
// service) instead of Google Play services.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the cast session: when a route of the provider's category is selected, connects its
 * device, launches the receiver application, follows its playback state, media, position and
 * volume, and drives playback. Consumers and mini controllers are told on the main thread. The
 * selected route id is kept in the preferences so that a session can be taken up again.
 */
public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
    private static final String TAG = LogUtils.makeLogTag(VideoCastManager.class);

    public static final int FEATURE_DEBUGGING = 1;
    public static final int FEATURE_LOCKSCREEN = 1 << 1;
    public static final int FEATURE_NOTIFICATION = 1 << 2;
    public static final int FEATURE_WIFI_RECONNECT = 1 << 3;
    public static final int FEATURE_CAPTIONS_PREFERENCE = 1 << 4;

    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_START_POINT = "startPoint";
    public static final String EXTRA_SHOULD_START = "shouldStart";

    public static final int CAUSE_NETWORK_LOST = 2;
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private static final String PREFS_KEY_ROUTE_ID = "ccl-route-id";

    private static VideoCastManager sInstance;

    private final Context mContext;
    private final String mApplicationId;
    private final Class<?> mTargetActivity;
    private final MediaRouter mMediaRouter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<VideoCastConsumer> mConsumers = new CopyOnWriteArraySet<>();
    private final Set<MiniController> mMiniControllers = new CopyOnWriteArraySet<>();
    private final List<ServiceSubscription<?>> mSubscriptions = new ArrayList<>();
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private double mVolumeStep = 0.05;
    private int mFeatures;
    private int mUiCounter;

    private ConnectableDevice mSelectedDevice;
    private WebAppSession mWebAppSession;
    private boolean mSuspended;
    private int mState = PLAYER_STATE_IDLE;
    private long mPosition;
    private long mPositionTime;
    private long mDuration;
    private double mVolume;
    private boolean mMute;
    private MediaInfo mRemoteMediaInfo;

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity) {
        mContext = context;
        mApplicationId = applicationId;
        mTargetActivity = targetActivity;
        mMediaRouter = MediaRouter.getInstance(context);
    }

    /**
     * Makes the manager once (later calls return it unchanged). The namespace is the receiver's,
     * known to the service, so it is not kept here.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context.getApplicationContext(), applicationId, targetActivity);
        }
        return sInstance;
    }

    /**
     * The manager, or null before {@link #initialize}.
     */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public VideoCastManager setVolumeStep(double volumeStep) {
        mVolumeStep = volumeStep;
        return this;
    }

    public double getVolumeStep() {
        return mVolumeStep;
    }

    /**
     * Keeps the feature flags. Lock screen, notification and captions preference are left out of
     * this stand-in; debugging turns the debug log on.
     */
    public void enableFeatures(int capabilities) {
        mFeatures = capabilities;
        // Wi-Fi reconnect is kept as a bit only: nothing here watches the network to take a
        // session up again, unlike the Cast Companion Library, which does so when that flag is
        // set.
        if (isFeatureEnabled(FEATURE_DEBUGGING)) {
            LogUtils.DEBUG = true;
        }
    }

    public boolean isFeatureEnabled(int feature) {
        return (mFeatures & feature) == feature;
    }

    /**
     * Adds the provider to the router and follows the routes of the category, with discovery on.
     */
    public void setRouteProvider(MediaRouteProvider provider, String category) {
        mSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        mMediaRouter.addProvider(provider);
        mMediaRouter.addCallback(mSelector, mRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Gives the menu item's media route action provider the manager's selector.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        if (provider != null) {
            provider.setRouteSelector(mSelector);
        }
        return item;
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    public void addMiniController(MiniController mini) {
        if (mini != null && mMiniControllers.add(mini)) {
            mini.setOnMiniControllerChangedListener(this);
            updateMiniController(mini);
        }
    }

    public void removeMiniController(MiniController mini) {
        mMiniControllers.remove(mini);
    }

    /**
     * Counts the visible screens; consumers hear when the app comes to or leaves the foreground.
     */
    public synchronized void incrementUiCounter() {
        if (++mUiCounter == 1) {
            for (VideoCastConsumer consumer : mConsumers) {
                consumer.onUiVisibilityChanged(true);
            }
        }
    }

    public synchronized void decrementUiCounter() {
        if (--mUiCounter == 0) {
            for (VideoCastConsumer consumer : mConsumers) {
                consumer.onUiVisibilityChanged(false);
            }
        }
    }

    /**
     * True while the receiver application runs on the selected, connected device.
     */
    public boolean isConnected() {
        return mSelectedDevice != null && mWebAppSession != null && mSelectedDevice.isConnected();
    }

    public String getDeviceName() {
        return mSelectedDevice != null ? mSelectedDevice.getFriendlyName() : null;
    }

    public ConnectableDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * The discovered device a route stands for (same id), or null.
     */
    public ConnectableDevice getDeviceForRouteId(MediaRouter.RouteInfo route) {
        for (ConnectableDevice device : DiscoveryManager.getInstance().getAllDevices().values()) {
            if (route.getId().equals(device.getId())) {
                return device;
            }
        }
        return DiscoveryManager.getInstance().getAllDevices().get(route.getId());
    }

    /**
     * 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering, as last reported by the device.
     */
    public int getPlaybackStatus() {
        return mState;
    }

    public boolean isRemoteMediaPlaying() {
        return mState == PLAYER_STATE_PLAYING || mState == PLAYER_STATE_BUFFERING;
    }

    /**
     * The media the device plays (as reported, else as loaded), or null.
     */
    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInfo;
    }

    /**
     * The duration of the remote media in ms, 0 if unknown.
     */
    public long getMediaDuration() {
        return mDuration;
    }

    /**
     * Answers at once from the last reported position, moved on by the time spent playing since
     * (capped at the duration; 0 when the duration is unknown). It answers even after the
     * session has been closed just after the call.
     */
    public void getCurrentMediaPosition(MediaControl.PositionListener listener) {
        long position = mPosition;
        if (mState == PLAYER_STATE_PLAYING) {
            position += System.currentTimeMillis() - mPositionTime;
        }
        listener.onSuccess(mDuration > 0 ? Math.min(position, mDuration) : 0L);
    }

    /**
     * Takes up the session of the remembered route, if the route is there and no session is
     * running or being made.
     */
    public void reconnectSessionIfPossible() {
        if (mSelectedDevice != null) {
            return;
        }
        String routeId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREFS_KEY_ROUTE_ID, null);
        if (routeId == null) {
            return;
        }
        // Looks through the routes once, at the time of the call; the Cast Companion Library
        // instead keeps waiting for the route in the background for some seconds before it gives
        // up.
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (routeId.equals(route.getId()) && route.isEnabled() && getDeviceForRouteId(route) != null) {
                LogUtils.LOGD(TAG, "reconnecting to " + route);
                mMediaRouter.selectRoute(route);
                return;
            }
        }
    }

    /**
     * Ends the session: forgets the route, stops the receiver application and goes back to the
     * default route.
     */
    public void disconnect() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(PREFS_KEY_ROUTE_ID).apply();
        if (mSelectedDevice != null) {
            mStopAppOnDisconnect = true;
            if (mMediaRouter.getSelectedRoute().isDefault()) {
                endSession();
            } else {
                mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            }
        }
    }

    private boolean mStopAppOnDisconnect;

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mediaControl().play(mFailureListener);
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mediaControl().pause(mFailureListener);
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMediaPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mediaControl().stop(mFailureListener);
    }

    /**
     * Plays from the position (ms).
     */
    public void play(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        DeviceService service = getService();
        // Only seeks, so paused media stays paused, unlike the Cast Companion Library, whose
        // play(position) seeks and resumes playback.
        if (service instanceof MediaControl) {
            ((MediaControl) service).seek(position, mFailureListener);
        } else {
            notifyFailed(0, -1);
        }
    }

    /**
     * Loads the media on the device, playing it at once if asked, from the position (ms; negative:
     * start or resume).
     */
    public void loadMedia(final MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        DeviceService service = getService();
        if (!(service instanceof MediaPlayer)) {
            notifyFailed(0, -1);
            return;
        }
        ((MediaPlayer) service).loadMedia(media, autoPlay, position, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mRemoteMediaInfo == null) {
                            mRemoteMediaInfo = media;
                        }
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onMediaLoadResult(mWebAppSession);
                        }
                    }
                });
            }

            @Override
            public void onError(final ServiceCommandError error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onMediaLoadResult(null);
                        }
                        notifyFailed(0, error.getCode());
                    }
                });
            }
        });
    }

    /**
     * Moves the device volume (0..1) by delta.
     */
    public void adjustVolume(double delta) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        setVolume(mVolume + delta);
    }

    public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        DeviceService service = getService();
        if (!(service instanceof VolumeControl)) {
            throw new CastException("the device has no volume control");
        }
        mVolume = Math.max(0, Math.min(1, volume));
        ((VolumeControl) service).setVolume((float) mVolume, mFailureListener);
    }

    public double getVolume() {
        return mVolume;
    }

    public boolean isMute() {
        return mMute;
    }

    /**
     * While connected, the volume keys change the device volume (0..1) by a tenth of the step on
     * key down, like the app's own key handling (the app's step, 1.0, would otherwise swing the
     * volume from one end to the other), and are consumed.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        if (isConnected() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    adjustVolume((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta) / 10);
                } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                    LogUtils.LOGE(TAG, "Failed to change volume", e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the cast controller screen for the media, loading it there when shouldStart is set.
     */
    public void startVideoCastControllerActivity(Context context, MediaInfo media, int position, boolean shouldStart) {
        Intent intent = new Intent(context, mTargetActivity);
        intent.putExtra(EXTRA_MEDIA, Utils.mediaInfoToBundle(media));
        intent.putExtra(EXTRA_START_POINT, position);
        intent.putExtra(EXTRA_SHOULD_START, shouldStart);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        togglePlayback();
    }

    @Override
    public void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException, NoConnectionException {
        final long[] position = new long[1];
        getCurrentMediaPosition(new MediaControl.PositionListener() {
            @Override
            public void onSuccess(Long object) {
                position[0] = object;
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        startVideoCastControllerActivity(context, getRemoteMediaInformation(), (int) position[0], false);
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!isConnected()) {
            if (mSuspended) {
                throw new TransientNetworkDisconnectionException();
            }
            throw new NoConnectionException();
        }
    }

    private DeviceService getService() {
        if (mSelectedDevice == null) {
            return null;
        }
        for (DeviceService service : mSelectedDevice.getServices()) {
            return service;
        }
        return null;
    }

    private MediaControl mediaControl() throws CastException {
        DeviceService service = getService();
        if (!(service instanceof MediaControl)) {
            throw new CastException("the device has no media control");
        }
        return (MediaControl) service;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private void notifyFailed(int resourceId, int statusCode) {
        for (VideoCastConsumer consumer : mConsumers) {
            consumer.onFailed(resourceId, statusCode);
        }
    }

    private final ResponseListener<Object> mFailureListener = new ResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onError(final ServiceCommandError error) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(0, error.getCode());
                }
            });
        }
    };

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault()) {
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onCastDeviceDetected(route);
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            ConnectableDevice device = getDeviceForRouteId(route);
            if (device == null || device == mSelectedDevice) {
                return;
            }
            if (mSelectedDevice != null) {
                endSession();
            }
            LogUtils.LOGD(TAG, "route selected: " + route + " device: " + device);
            mSelectedDevice = device;
            mSuspended = false;
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREFS_KEY_ROUTE_ID, route.getId()).apply();
            for (VideoCastConsumer consumer : mConsumers) {
                consumer.onDeviceSelected(device);
            }
            device.addListener(mDeviceListener);
            device.connect();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            if (mSelectedDevice != null && route.getId().equals(mSelectedDevice.getId())) {
                endSession();
            }
        }
    };

    private final ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(final ConnectableDevice device) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (device == mSelectedDevice && mWebAppSession == null) {
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onConnected();
                        }
                        launchApplication(device);
                    }
                }
            });
        }

        @Override
        public void onDeviceDisconnected(final ConnectableDevice device) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (device == mSelectedDevice) {
                        mSuspended = true;
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onConnectionSuspended(CAUSE_NETWORK_LOST);
                        }
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onConnectionFailed(final ConnectableDevice device, final ServiceCommandError error) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (device == mSelectedDevice) {
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onConnectionFailed(error);
                        }
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                    }
                }
            });
        }
    };

    private void launchApplication(final ConnectableDevice device) {
        DeviceService service = getService();
        if (!(service instanceof WebAppLauncher)) {
            notifyFailed(0, -1);
            return;
        }
        ((WebAppLauncher) service).launchWebApp(mApplicationId, false, new WebAppSession.LaunchListener() {
            @Override
            public void onSuccess(final WebAppSession session) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (device != mSelectedDevice) {
                            return;
                        }
                        mWebAppSession = session;
                        session.setWebAppSessionListener(mSessionListener);
                        subscribe(getService());
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onApplicationConnected(session, WebAppSession.WebAppStatus.Open);
                        }
                        updateMiniControllers();
                    }
                });
            }

            @Override
            public void onError(final ServiceCommandError error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (device == mSelectedDevice) {
                            notifyFailed(0, error.getCode());
                            mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                        }
                    }
                });
            }
        });
    }

    private final WebAppSession.WebAppSessionListener mSessionListener = new WebAppSession.WebAppSessionListener() {
        @Override
        public void onWebAppSessionDisconnect(final WebAppSession session, final int statusCode) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (session == mWebAppSession) {
                        for (VideoCastConsumer consumer : mConsumers) {
                            consumer.onApplicationDisconnected(statusCode);
                        }
                        mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                    }
                }
            });
        }
    };

    /**
     * Follows the playback state (with position and duration), the media and the volume.
     */
    private void subscribe(final DeviceService service) {
        if (service instanceof MediaControl) {
            final MediaControl control = (MediaControl) service;
            mSubscriptions.add(control.subscribePlayState(new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(final MediaControl.PlayStateStatus status) {
                    control.getDuration(new MediaControl.DurationListener() {
                        @Override
                        public void onSuccess(Long duration) {
                            mDuration = duration;
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                    control.getPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Long position) {
                            mPosition = position;
                            mPositionTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (service != getService()) {
                                return;
                            }
                            mState = toPlayerState(status);
                            for (VideoCastConsumer consumer : mConsumers) {
                                consumer.onRemoteMediaPlayerStatusUpdated();
                            }
                            updateMiniControllers();
                        }
                    });
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            }));
        }
        if (service instanceof MediaPlayer) {
            mSubscriptions.add(((MediaPlayer) service).subscribeMediaInfo(new MediaPlayer.MediaInfoListener() {
                @Override
                public void onSuccess(final MediaInfo info) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (service != getService()) {
                                return;
                            }
                            mRemoteMediaInfo = info;
                            for (VideoCastConsumer consumer : mConsumers) {
                                consumer.onRemoteMediaPlayerMetadataUpdated();
                            }
                            updateMiniControllers();
                        }
                    });
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            }));
        }
        if (service instanceof VolumeControl) {
            final VolumeControl volume = (VolumeControl) service;
            mSubscriptions.add(volume.subscribeVolume(new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(final Float value) {
                    volume.getMute(new VolumeControl.MuteListener() {
                        @Override
                        public void onSuccess(Boolean mute) {
                            mMute = mute;
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (service != getService()) {
                                return;
                            }
                            mVolume = value;
                            for (VideoCastConsumer consumer : mConsumers) {
                                consumer.onVolumeChanged(mVolume, mMute);
                            }
                        }
                    });
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            }));
        }
    }

    private static int toPlayerState(MediaControl.PlayStateStatus status) {
        switch (status) {
            case Playing:
                return PLAYER_STATE_PLAYING;
            case Paused:
                return PLAYER_STATE_PAUSED;
            case Buffering:
                return PLAYER_STATE_BUFFERING;
            case Idle:
            case Finished:
                return PLAYER_STATE_IDLE;
            default:
                return PLAYER_STATE_UNKNOWN;
        }
    }

    /**
     * Drops the session of the selected device: subscriptions, receiver application (stopped
     * only when the user asked for the disconnection), connection; then tells the consumers.
     */
    private void endSession() {
        final ConnectableDevice device = mSelectedDevice;
        if (device == null) {
            return;
        }
        for (ServiceSubscription<?> subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        mSubscriptions.clear();
        device.removeListener(mDeviceListener);
        WebAppSession session = mWebAppSession;
        if (session != null && mStopAppOnDisconnect) {
            session.close(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    device.disconnect();
                }

                @Override
                public void onError(ServiceCommandError error) {
                    device.disconnect();
                }
            });
        } else {
            device.disconnect();
        }
        mStopAppOnDisconnect = false;
        mSelectedDevice = null;
        mWebAppSession = null;
        mState = PLAYER_STATE_IDLE;
        mPosition = 0;
        mDuration = 0;
        mRemoteMediaInfo = null;
        for (VideoCastConsumer consumer : mConsumers) {
            consumer.onDeviceUnselected(device);
        }
        for (VideoCastConsumer consumer : mConsumers) {
            consumer.onDisconnected();
        }
        updateMiniControllers();
    }

    private void updateMiniControllers() {
        for (MiniController mini : mMiniControllers) {
            updateMiniController(mini);
        }
    }

    /**
     * Shows the mini controller while a media is loaded on the device, with its title and state.
     */
    private void updateMiniController(MiniController mini) {
        boolean visible = isConnected() && mRemoteMediaInfo != null && mState != PLAYER_STATE_IDLE;
        mini.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mini.setPlaybackStatus(mState);
            mini.setTitle(mRemoteMediaInfo.getTitle());
            mini.setSubtitle(mRemoteMediaInfo.getDescription());
            List<ImageInfo> images = mRemoteMediaInfo.getImages();
            mini.setIcon(images.isEmpty() ? null : images.get(0).getUrl());
        }
    }
}
