package com.orange.labs.cast.common.mediarouter.media;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.network.dial.DeviceDescription;
import com.orange.labs.cast.network.dial.DiscoveryClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MediaRouter lets an application interact with remote media devices.
 */
public class MediaRouter {

    private static final String TAG = "OrangeCastMediaRouter";

    /**
     * Flag for {@link #addCallback(MediaRouteSelector, Callback, int)}: if the discovery is not
     * running, the current routes are reset and the discovery is started.
     */
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1000;

    /**
     * Flag for {@link #addCallback(MediaRouteSelector, Callback, int)}: unfiltered events.
     */
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 1001;

    /**
     * Flag for {@link #isRouteAvailable}: Do not consider the default route.
     */
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 2000;


    /**
     * This field is static, so the selection is shared by the whole process. Null means nothing
     * has been selected and is reported as the default route.
     */
    private static RouteInfo mSelectedRoute = null;
    private final DiscoveryClient mDiscoveryClient;
    /**
     * Copy-on-write lists let discovery events and the main thread iterate while other threads add
     * or remove items. Each loop sees a snapshot.
     */
    private final CopyOnWriteArrayList<Callback> mCallbacks;
    /**
     * The handler is bound to the main looper, so every Callback method runs on the main thread,
     * whatever thread reported the event.
     */
    private final Handler mHandler;
    private final CopyOnWriteArrayList<RouteInfo> mRoutes;
    private MediaRouteSelector mSelector;
    /**
     * The default route never receives a descriptor, so its name and description stay null and its
     * control filters stay empty.
     */
    private static final RouteInfo mDefaultRoute = new RouteInfo("default route", "0000");
    private static Context sContext;

    private final DiscoveryClient.DiscoveryClientCallback mDiscoveryClientCallback = new DiscoveryClient.DiscoveryClientCallback() {

        @Override
        public void onDeviceRemoved(DeviceDescription dd) {
            RouteInfo routeInfo = RouteInfo.fromDeviceDescription(dd);
            notifyRouteLost(routeInfo);
        }

        @Override
        public void onDeviceAdded(DeviceDescription dd) {
            RouteInfo routeInfo = RouteInfo.fromDeviceDescription(dd);
            if (null != routeInfo) {
                addRouteInfo(routeInfo);
            }
        }
    };

    /**
     * The holder class is initialised on first access to instance, so the router is created
     * lazily, exactly once, under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final MediaRouter instance = new MediaRouter();
    }

    private MediaRouter() {
        OCastLog.d(TAG,"Initializing OrangeCast MediaRouter...");
        mCallbacks = new CopyOnWriteArrayList<>();
        mRoutes = new CopyOnWriteArrayList<>();

        mDiscoveryClient = new DiscoveryClient(mDiscoveryClientCallback);
        // sContext must already be set here. getInstance assigns it before it first touches
        // SingletonHolder, and that first touch is what runs this constructor.
        mHandler = new Handler(sContext.getMainLooper());

        resetRoutes();
    }

    /**
     * Gets an instance of the OrangeCast media router for an application context.
     *
     * @param context The application context.
     * @return The OrangeCast media router instance for the application context.
     * @throws IllegalArgumentException if {@code context} is {@code null}.
     */
    public static MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        } else {
            // Only the first context is kept, as its application context. Later calls with other
            // contexts return the same instance and leave sContext unchanged.
            if (sContext == null) {
                sContext = context.getApplicationContext();
            }
            return SingletonHolder.instance;
        }
    }

    /**
     * Gets the currently selected route.
     *
     * @return The selected route, or the default route if none is selected.
     */
    public static RouteInfo getSelectedRoute() {
        return mSelectedRoute == null ? mDefaultRoute : mSelectedRoute;
    }

    /**
     * Gets the OrangeCast builtin default route, representing the local route.
     *
     * @return The OrangeCast builtin default route.
     */
    public static RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    /**
     * After a reset, the default route is the only entry and sits at index 0.
     */
    private void resetRoutes() {
        OCastLog.d(TAG,"Reset routes...");
        mRoutes.clear();
        addRoute(mDefaultRoute);
    }

    /**
     * Registers a callback to discover media routes that match the route selector and to receive
     * events when they change.
     *
     * @param selector A route selector that specifies the static device type for the desired media routes.
     * @param callback The callback to add.
     * @throws IllegalArgumentException if {@code selector} or {@code callback} is {@code null}.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback)
            throws IllegalArgumentException {
        addCallback(selector, callback, 0);
    }

    /**
     * Registers a callback to discover media routes that match the route selector and to receive
     * events when they change.
     *
     * @param selector A route selector that specifies the static device type for the desired media routes.
     * @param callback The callback to add.
     * @param flags    The flags with which the callback is registered.
     * @throws IllegalArgumentException if {@code selector} or {@code callback} is {@code null}.
     * @see #CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
     * @see #CALLBACK_FLAG_UNFILTERED_EVENTS
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags)
            throws IllegalArgumentException {
        OCastLog.d(TAG,"Adding route callback...");
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        } else {
            mSelector = selector;

            // Registering the same callback twice is ignored, so each registered callback receives
            // each event once.
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }

            /* If the discovery is not active and the app asks for an active scan,
             * reset the current routes and start the discovery.
             */
            if (!mDiscoveryClient.isBroadcasting()) {
                // The flags are compared by equality, not as bits. Only a value of exactly
                // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN starts a scan, and only when discovery is not
                // already running. Any other value just registers the callback.
                if (flags == CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) {
                    // Routes found earlier are dropped before the new scan, so the list restarts
                    // with only the default route.
                    resetRoutes();
                    mDiscoveryClient.startDiscovery();
                }
            }
        }
    }

    /**
     * Removes a previously added callback.
     * <p>
     * After a callback has been removed, it will no longer be invoked.
     * </p>
     *
     * @param callback The callback to remove.
     * @throws IllegalArgumentException if {@code callback} is {@code null}.
     */
    public void removeCallback(Callback callback) throws IllegalArgumentException {
        OCastLog.d(TAG,"Removing route callback...");
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        } else {
            // There is a single selector, shared by all callers. Removing any callback clears it,
            // and each addCallback replaces it.
            mSelector = null;

            mCallbacks.remove(callback);

            //Stop the discovery once routes other than the default one are known.
            if (mRoutes != null && mRoutes.size() > 1 && mDiscoveryClient.isBroadcasting()) {
                stopDiscovery();
            }
        }
    }

    /**
     * Builds the routes of the devices currently known to the discovery client.
     *
     * @return The list of discovered media routes.
     */
    public List<RouteInfo> getRoutes() {
        // Each call builds new RouteInfo objects from the discovery client's devices. These are
        // distinct from the entries in mRoutes and from those of earlier calls, and the default
        // route is not among them.
        List<RouteInfo> routes = new ArrayList<>();
        List<DeviceDescription> dds = mDiscoveryClient.getDeviceDescriptions();
        for (DeviceDescription dd : dds) {
            RouteInfo routeInfo = RouteInfo.fromDeviceDescription(dd);
            routes.add(routeInfo);
        }
        return routes;
    }

    /**
     * Returns true if a media route matches the specified selector.
     * <p>
     * If {@link #AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE} is set in {@code flags},
     * the default route is not considered.
     * </p>
     *
     * @param selector A route selector.
     * @param flags    Flags to control the availability condition.
     * @return True if a matching route is available, false if none is or
     * if {@code selector} is {@code null} or empty.
     */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        if (selector == null) {
            return false;
        } else if (selector.isEmpty()) {
            return false;
        } else {
            for (RouteInfo route : mRoutes) {
                // The flag is tested as a bit mask. Any flags value sharing a set bit with 2000
                // (binary 11111010000), for example 16, also skips the default route.
                if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) == 0
                        || !route.isDefault()) {
                    if (route.matchesSelector(selector)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Selects the specified route.
     *
     * @param route The route to select, or null for the default route.
     */
    public void selectRoute(RouteInfo route) {
        RouteInfo toSelect;
        if (route == null) {
            toSelect = mDefaultRoute;
        } else { //We are selecting a non-default route
            toSelect = route;
        }

        // The check is by identity. mSelectedRoute starts as null, so a first selectRoute(null)
        // counts as a change: it stores the default route but posts no callbacks, because neither
        // unselected nor selected is true.
        if (mSelectedRoute != toSelect) {
            OCastLog.d(TAG,"Selecting route " + toSelect.getName());
            final RouteInfo oldSelectedRoute = mSelectedRoute;
            mSelectedRoute = toSelect;
            // Notifications are only sent for remote routes. Leaving the default route never
            // raises onRouteUnselected, and entering it never raises onRouteSelected.
            final boolean unselected = oldSelectedRoute != null && oldSelectedRoute != mDefaultRoute;
            final boolean selected = toSelect != mDefaultRoute;
            // Discovery is started before it is stopped. When switching from one remote route to
            // another, discovery is restarted and then stopped again, so it ends up stopped.
            if (unselected) {
                //Restart the discovery after a remote route was unselected.
                startDiscovery();
            }
            if (selected) {
                //Stop the discovery while a remote route is selected.
                stopDiscovery();
            }

            //Notify the callbacks on the main thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback c : mCallbacks) {
                        if (unselected) {
                            c.onRouteUnselected(MediaRouter.this, oldSelectedRoute);
                        }
                        if (selected) {
                            c.onRouteSelected(MediaRouter.this, toSelect);
                        }
                    }
                }
            });
        } else {
            // Selecting the route that is already selected sends no callbacks; it only makes sure
            // discovery is running, even when that route is remote.
            startDiscovery();
        }
    }

    //Called by the discovery handler
    private void addRouteInfo(RouteInfo receivedRoute) {
        OCastLog.d(TAG,"A new route has been added = " + receivedRoute.getName());
        addRoute(receivedRoute);

        // One runnable is posted per callback. The loop walks a snapshot of mCallbacks taken when
        // it starts.
        for (Callback c : mCallbacks) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    c.onRouteAdded(MediaRouter.this, receivedRoute);
                }
            });
        }
    }

    /**
     * Called by the discovery handler
     */
    public void notifyRouteLost(RouteInfo lostRoute) {
        OCastLog.d(TAG,"Lost route to " + lostRoute.getName());
        // If we lost our currently selected route, set it to null
        if (lostRoute.isSelected()) {
            mSelectedRoute = null;
        }

        removeRoute(lostRoute);

        for (Callback c : mCallbacks) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    c.onRouteRemoved(MediaRouter.this, lostRoute);
                }
            });
        }
    }

    /**
     * Updates the volume of the routes with the same name and notifies the callbacks.
     */
    public void notifyRouteVolumeChanged(RouteInfo routeInfo, int volume) {
        OCastLog.d(TAG,"Route volume changed for " + routeInfo.getName());

        for (RouteInfo info : mRoutes) {
            // Both routeInfo and its name must be non-null. The volume compared is the matched
            // route's, not the argument's. Each matching route posts its own round of callbacks, and
            // every callback receives the argument route.
            if (routeInfo.getName().equals(info.getName()) && info.getVolume() != volume) {
                info.setVolume(volume);

                for (Callback c : mCallbacks) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            c.onRouteVolumeChanged(MediaRouter.this, routeInfo);
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds the given route at the end of the list of all the routes.
     *
     * @param routeInfo The route to append.
     * @return True if the route was added to the list.
     * @see CopyOnWriteArrayList#add
     */
    private boolean addRoute(RouteInfo routeInfo) {
        return mRoutes.add(routeInfo);
    }

    /**
     * Removes the given route from the list of all the routes.
     *
     * @param routeInfo The route to remove.
     * @return True if the route was removed from the list.
     * @see CopyOnWriteArrayList#remove
     */
    private boolean removeRoute(RouteInfo routeInfo) {
        // Removes the first element that is equal to routeInfo, and returns false when there is
        // none.
        return mRoutes.remove(routeInfo);
    }

    private void startDiscovery() {
        // The guard avoids restarting a discovery that is already running. stopDiscovery has no
        // such guard.
        if (!mDiscoveryClient.isBroadcasting()) {
            mDiscoveryClient.startDiscovery();
        }
    }

    private void stopDiscovery() {
        mDiscoveryClient.stopDiscovery();
    }

    /**
     * Information about a media route.
     * <p>
     * This object may be used by applications to select the route to which the media
     * is delivered.
     * </p>
     */
    public static final class RouteInfo {
        /**
         * The default playback type, "local", indicates that content will be played back
         * on the device.
         */
        public static final int PLAYBACK_TYPE_LOCAL = 0;
        /**
         * A playback type, "remote", indicating that content will be played back
         * on a remote device.
         */
        public static final int PLAYBACK_TYPE_REMOTE = 1;
        /**
         * Playback information indicating the playback volume is fixed, i.e. it cannot be
         * controlled from this object.
         */
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        /**
         * Playback information indicating the playback volume is variable and can be controlled
         * from this object.
         */
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;
        /**
         * Single bits, so one updateDescriptor result can report several kinds of change at once.
         */
        static final int CHANGE_GENERAL = 1 << 0;
        static final int CHANGE_VOLUME = 1 << 1;
        static final int CHANGE_PRESENTATION_DISPLAY = 1 << 2;
        private final ArrayList<IntentFilter> mControlFilters;
        private final String mDescriptorId;
        private final String mUniqueId;
        private MediaRouteDescriptor mDescriptor;
        private String mName;
        private String mDescription;
        private boolean mEnabled;
        private boolean mConnecting;

        private int mPlaybackType;
        private int mPlaybackStream;
        private int mVolumeHandling;
        private int mVolume;
        private int mVolumeMax;
        /**
         * -1 stands for no presentation display until a descriptor supplies an id.
         */
        private int mPresentationDisplayId = -1;
        private Display mPresentationDisplay;
        private Bundle mExtras;

        /*internal use*/
        RouteInfo(String descriptorId, String uniqueId) {
            mControlFilters = new ArrayList<>();
            mDescriptorId = descriptorId;
            mUniqueId = uniqueId;
        }

        /**
         * InetAddress.getByName may perform a name lookup when ipAddress is a host name, and
         * throws UnknownHostException when it cannot be resolved.
         */
        private static MediaRouteDescriptor buildRouteDescriptor(String id, String manufacturer,
                String friendlyName, String ipAddress, String model, int port)
                throws UnknownHostException {
            CastDevice castDevice = new CastDevice(
                    id,
                    manufacturer,
                    friendlyName,
                    null,
                    InetAddress.getByName(ipAddress),
                    model,
                    port);

            Bundle castDeviceBundle = new Bundle();
            castDevice.putInBundle(castDeviceBundle);

            // The device travels in the extras bundle. The volume always starts at 0 on a scale
            // that tops out at 100.
            return new MediaRouteDescriptor.Builder(id, friendlyName)
                    .setDescription(model)
                    .setExtras(castDeviceBundle)
                    .setVolume(0)
                    .setVolumeMax(100)
                    .build();
        }

        /**
         * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
         */
        static <T> boolean equal(T first, T second) {
            return first == second || (first != null && second != null && first.equals(second));
        }

        /**
         * A route is known by its unique id: getRoutes() and the discovery build new instances
         * of the same routes.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof RouteInfo && equal(mUniqueId, ((RouteInfo) o).mUniqueId);
        }

        @Override
        public int hashCode() {
            return mUniqueId == null ? 0 : mUniqueId.hashCode();
        }

        public static RouteInfo fromDeviceDescription(DeviceDescription dd) {
            // Extract the host and port from the DIAL application URL
            String ipPort = dd.getDialApplURL().replace("http://", "");
            ipPort = ipPort.replace("apps", "");
            ipPort = ipPort.replaceAll("/", "");
            String[] ipPortTab = ipPort.split(":");
            String ip = ipPortTab[0];

            RouteInfo ri = new RouteInfo(dd.getModelName(), dd.getUuid());
            // Without a port, with a non-numeric port, or with an unresolvable host, the route is
            // returned with no descriptor: its name is null, its control filters are empty, and it
            // matches no selector.
            if (ipPortTab.length < 2) {
                return ri;
            }
            int port;
            try {
                port = Integer.parseInt(ipPortTab[1]);
            } catch (NumberFormatException e) {
                return ri;
            }
            try {
                MediaRouteDescriptor mrd = buildRouteDescriptor(
                        dd.getUuid(),
                        dd.getManufacturer(),
                        dd.getFriendlyName(),
                        ip,
                        dd.getModelName(),
                        port);
                ri.updateDescriptor(mrd);
            } catch (UnknownHostException e) {
            }
            return ri;
        }

        /**
         * Gets the unique id of the route.
         *
         * @return The unique id of the route.
         */
        public String getId() {
            return mUniqueId;
        }

        /**
         * Gets the user visible name of the route.
         *
         * @return The user-visible name of a route.
         */
        public String getName() {
            return mName;
        }

        /**
         * Gets the user-visible description of the route.
         *
         * @return The description of the route, or null if none.
         */
        public String getDescription() {
            return mDescription;
        }

        /**
         * Returns true if this route is enabled and may be selected.
         *
         * @return True if this route is enabled and may be selected.
         * @see #isConnecting
         */
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * Returns true if the route is in the process of connecting and is not yet ready for use.
         *
         * @return True if this route is in the process of connecting.
         * @see #isEnabled
         */
        public boolean isConnecting() {
            return mConnecting;
        }

        /**
         * Returns true if this route is currently selected.
         *
         * @return True if the route is selected.
         */
        public boolean isSelected() {
            // Routes match by id. When nothing is selected, the default route reports itself as
            // selected.
            return this.equals(MediaRouter.getSelectedRoute());
        }

        /**
         * Returns true if this route is the default route.
         *
         * @return True if the route is the default route.
         */
        public boolean isDefault() {
            // Routes are equal by id, so only the id of the default route makes the default route.
            return this.equals(MediaRouter.mDefaultRoute);
        }

        /**
         * Returns the list of intent filters that this route supports.
         *
         * @return The list of supported control filters, never null.
         */
        public List<IntentFilter> getControlFilters() {
            // Returns the internal list itself, so changes made by the caller alter this route's
            // filters.
            return mControlFilters;
        }

        /**
         * Returns true if the route matches the specified selector.
         *
         * @param selector The selector to match.
         * @return True if the selector matches the control filters of the route.
         * @throws IllegalArgumentException if {@code selector} is {@code null}.
         */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            } else {
                return selector.matchesControlFilters(mControlFilters);
            }
        }

        /**
         * Returns true if the route supports the specified control category.
         *
         * @param category The category name to consider.
         * @return True if one of the control filters of the route has the category.
         * @throws IllegalArgumentException if {@code category} is {@code null}.
         */
        public boolean supportsControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }

            int index = 0;
            for (int count = this.mControlFilters.size(); index < count; ++index) {
                if (this.mControlFilters.get(index).hasCategory(category)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Gets information about how media content played on this route is delivered.
         *
         * @return The playback type of this route: {@link #PLAYBACK_TYPE_LOCAL}
         * or {@link #PLAYBACK_TYPE_REMOTE}.
         */
        public int getPlaybackType() {
            return mPlaybackType;
        }

        /**
         * Gets the audio stream over which the playback associated with this
         * route is performed.
         *
         * @return The stream over which the playback associated with this route is performed.
         */
        public int getPlaybackStream() {
            return mPlaybackStream;
        }

        /**
         * Gets how the playback volume of this route is handled.
         *
         * @see #PLAYBACK_VOLUME_FIXED
         * @see #PLAYBACK_VOLUME_VARIABLE
         */
        public int getVolumeHandling() {
            return mVolumeHandling;
        }

        /**
         * Gets the current volume of this route.
         *
         * @see #getVolumeHandling
         * @see #getVolumeMax
         */
        public int getVolume() {
            return mVolume;
        }

        /**
         * Gets the maximum volume of this route.
         *
         * @see #getVolumeHandling
         * @see #getVolume
         */
        public int getVolumeMax() {
            return mVolumeMax;
        }

        /**
         * Gets the extras bundle (for extensions).
         *
         * @return The extras bundle, or null if none.
         */
        public Bundle getExtras() {
            return mExtras;
        }

        /**
         * Selects this media route.
         * <p>
         * The caller should observe {@link Callback#onRouteSelected}
         * to determine when the route has actually been selected.
         * </p>
         */
        public void select() {
            OCastLog.d(TAG, getName() + " has been selected");
            // getInstance must already have been called with a context. Otherwise sContext is null
            // and getInstance throws IllegalArgumentException.
            getInstance(sContext).selectRoute(this);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ " +
                    "uniqueId=" + mUniqueId +
                    ", name=" + mName +
                    ", description=" + mDescription +
                    ", enabled=" + mEnabled +
                    ", connecting=" + mConnecting +
                    ", playbackType=" + mPlaybackType +
                    ", playbackStream=" + mPlaybackStream +
                    ", volumeHandling=" + mVolumeHandling +
                    ", volume=" + mVolume +
                    ", volumeMax=" + mVolumeMax +
                    ", presentationDisplayId=" + mPresentationDisplayId +
                    ", extras=" + mExtras +
                    " }";
        }

        /**
         * Returns a bit mask of the CHANGE_ flags. Passing the same descriptor instance returns 0.
         * Passing null forgets the descriptor but keeps every field, and also returns 0.
         */
        int updateDescriptor(MediaRouteDescriptor descriptor) {
            int changes = 0;
            if (mDescriptor != descriptor) {
                mDescriptor = descriptor;
                if (descriptor != null) {

                    if (!equal(mName, descriptor.getName())) {
                        mName = descriptor.getName();
                        changes |= CHANGE_GENERAL;
                    }
                    if (!equal(mDescription, descriptor.getDescription())) {
                        mDescription = descriptor.getDescription();
                        changes |= CHANGE_GENERAL;
                    }
                    if (mEnabled != descriptor.isEnabled()) {
                        mEnabled = descriptor.isEnabled();
                        changes |= CHANGE_GENERAL;
                    }
                    if (mConnecting != descriptor.isConnecting()) {
                        mConnecting = descriptor.isConnecting();
                        changes |= CHANGE_GENERAL;
                    }
                    if (!mControlFilters.equals(descriptor.getControlFilters())) {
                        mControlFilters.clear();
                        mControlFilters.addAll(descriptor.getControlFilters());
                        changes |= CHANGE_GENERAL;
                    }
                    if (mPlaybackType != descriptor.getPlaybackType()) {
                        mPlaybackType = descriptor.getPlaybackType();
                        changes |= CHANGE_GENERAL;
                    }
                    if (mPlaybackStream != descriptor.getPlaybackStream()) {
                        mPlaybackStream = descriptor.getPlaybackStream();
                        changes |= CHANGE_GENERAL;
                    }
                    if (mVolumeHandling != descriptor.getVolumeHandling()) {
                        mVolumeHandling = descriptor.getVolumeHandling();
                        changes |= CHANGE_GENERAL | CHANGE_VOLUME;
                    }
                    // For example, a volume change from 0 to 30 with nothing else changed returns
                    // CHANGE_GENERAL | CHANGE_VOLUME = 3.
                    if (mVolume != descriptor.getVolume()) {
                        mVolume = descriptor.getVolume();
                        changes |= CHANGE_GENERAL | CHANGE_VOLUME;
                    }
                    if (mVolumeMax != descriptor.getVolumeMax()) {
                        mVolumeMax = descriptor.getVolumeMax();
                        changes |= CHANGE_GENERAL | CHANGE_VOLUME;
                    }
                    // The cached Display belongs to the old id, so it is dropped. A change here
                    // alone returns 1 | 4 = 5.
                    if (mPresentationDisplayId != descriptor.getPresentationDisplayId()) {
                        mPresentationDisplayId = descriptor.getPresentationDisplayId();
                        mPresentationDisplay = null;
                        changes |= CHANGE_GENERAL | CHANGE_PRESENTATION_DISPLAY;
                    }
                    if (!equal(mExtras, descriptor.getExtras())) {
                        mExtras = descriptor.getExtras();
                        changes |= CHANGE_GENERAL;
                    }
                }
            }
            return changes;
        }

        String getDescriptorId() {
            return mDescriptorId;
        }

        /**
         * This sets the volume directly, leaving mDescriptor unchanged. A later updateDescriptor
         * compares against this value.
         */
        protected void setVolume(int volume) {
            mVolume = volume;
        }
    }

    /**
     * Base class for {@link MediaRouter} callbacks.
     * Each method is called upon changes on MediaRouter.
     */
    public static abstract class Callback {
        /**
         * Called when the supplied route becomes selected as the active
         * route for the supplied media router.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteSelected(MediaRouter router, RouteInfo info) {
        }

        /**
         * Called when the supplied route becomes unselected as the active
         * route for the supplied media router.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteUnselected(MediaRouter router, RouteInfo info) {
        }

        /**
         * Called when a route is added.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteAdded(MediaRouter router, RouteInfo info) {
        }

        /**
         * Called when a route is removed.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteRemoved(MediaRouter router, RouteInfo info) {
        }

        /**
         * Called when a property of the indicated route has changed.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteChanged(MediaRouter router, RouteInfo info) {
        }

        /**
         * Called when a route's volume changes.
         *
         * @param router The media router reporting the event.
         * @param info   required event info, not null.
         */
        public void onRouteVolumeChanged(MediaRouter router, RouteInfo info) {
        }
    }

}
