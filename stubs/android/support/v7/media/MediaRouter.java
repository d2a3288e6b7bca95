// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter (not served here): keeps the
// providers, turns their descriptors into routes, keeps the selection and tells the callbacks.
package android.support.v7.media;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One router per process. Routes come from the added providers, plus the default route (this
 * phone), which is selected when nothing else is. Must be used on the main thread; callbacks run
 * there, each told only of routes matching its selector.
 */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1 << 0;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 1 << 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1 << 0;
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    private static MediaRouter sInstance;

    private final ArrayList<ProviderRecord> mProviders = new ArrayList<>();
    private final ArrayList<CallbackRecord> mCallbacks = new ArrayList<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;
    private MediaRouteProvider.RouteController mSelectedController;
    private MediaRouteDiscoveryRequest mDiscoveryRequest;

    private MediaRouter(Context context) {
        IntentFilter live = new IntentFilter();
        live.addCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO);
        live.addCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO);
        // The default route is a fixed descriptor built once here, and no provider ever reports
        // it, so its name and volume never change. In the support library the system route
        // provider publishes it, and it follows the device's audio volume.
        mDefaultRoute = new RouteInfo(null, new MediaRouteDescriptor.Builder("DEFAULT_ROUTE", "Phone")
                .addControlFilter(live)
                .setPlaybackType(RouteInfo.PLAYBACK_TYPE_LOCAL)
                .build());
        mSelectedRoute = mDefaultRoute;
    }

    /**
     * This accepts any thread and returns one router for every context. The support library's
     * getInstance throws IllegalStateException off the main thread, and its other public methods
     * make the same check, which this stub leaves out. It also gives each context its own
     * MediaRouter over a shared global router.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        ArrayList<RouteInfo> routes = new ArrayList<>();
        routes.add(mDefaultRoute);
        for (ProviderRecord record : mProviders) {
            routes.addAll(record.mRoutes);
        }
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    /**
     * Makes the route the selected one; the previous one is unselected with reason
     * {@link #UNSELECT_REASON_ROUTE_CHANGED}. Disabled routes are ignored.
     */
    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (route.isEnabled()) {
            setSelectedRoute(route, UNSELECT_REASON_ROUTE_CHANGED);
        }
    }

    /**
     * Goes back to the default route, giving the reason to the unselected route.
     */
    public void unselect(int reason) {
        if (reason < UNSELECT_REASON_UNKNOWN || reason > UNSELECT_REASON_ROUTE_CHANGED) {
            throw new IllegalArgumentException("Unsupported reason to unselect route");
        }
        setSelectedRoute(mDefaultRoute, reason);
    }

    /**
     * True when a route (the default one only when not ignored) matches the selector.
     */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        // A null selector makes every match fail, so this returns false. The support library
        // throws IllegalArgumentException for a null selector.
        for (RouteInfo route : getRoutes()) {
            if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0 && route.isDefault()) {
                continue;
            }
            if (route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    /**
     * Registers the callback, or widens its selector and flags if it is already registered.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        CallbackRecord record = findCallback(callback);
        if (record == null) {
            mCallbacks.add(new CallbackRecord(callback, selector, flags));
        } else {
            record.mFlags |= flags;
            record.mSelector = new MediaRouteSelector.Builder(record.mSelector).addSelector(selector).build();
        }
        updateDiscoveryRequest();
    }

    /**
     * A null or unknown callback is ignored silently. The support library throws
     * IllegalArgumentException for a null callback.
     */
    public void removeCallback(Callback callback) {
        CallbackRecord record = findCallback(callback);
        if (record != null) {
            mCallbacks.remove(record);
            updateDiscoveryRequest();
        }
    }

    /**
     * Adds a provider: its routes appear as it publishes them, and it gets the discovery request.
     */
    public void addProvider(MediaRouteProvider provider) {
        if (findProvider(provider) != null) {
            return;
        }
        ProviderRecord record = new ProviderRecord(provider);
        mProviders.add(record);
        for (CallbackRecord cb : copyCallbacks()) {
            cb.mCallback.onProviderAdded(this, provider);
        }
        provider.setCallback(mProviderCallback);
        provider.setDiscoveryRequest(mDiscoveryRequest);
        if (provider.getDescriptor() != null) {
            updateProviderRoutes(record, provider.getDescriptor());
        }
    }

    private final MediaRouteProvider.Callback mProviderCallback = new MediaRouteProvider.Callback() {
        @Override
        public void onDescriptorChanged(MediaRouteProvider provider, MediaRouteProviderDescriptor descriptor) {
            ProviderRecord record = findProvider(provider);
            if (record != null) {
                updateProviderRoutes(record, descriptor);
            }
        }
    };

    /**
     * Brings the provider's routes in line with its descriptor: routes keep their identity by
     * id, new ones are added, missing ones removed (a removed or disabled selected route gives
     * way to the default route first).
     */
    private void updateProviderRoutes(ProviderRecord record, MediaRouteProviderDescriptor descriptor) {
        ArrayList<RouteInfo> added = new ArrayList<>();
        ArrayList<RouteInfo> changed = new ArrayList<>();
        ArrayList<RouteInfo> volumeChanged = new ArrayList<>();
        ArrayList<RouteInfo> kept = new ArrayList<>();
        if (descriptor != null) {
            for (MediaRouteDescriptor d : descriptor.getRoutes()) {
                if (d == null || !d.isValid() || findRoute(kept, d.getId()) != null) {
                    continue;
                }
                RouteInfo route = findRoute(record.mRoutes, d.getId());
                if (route == null) {
                    route = new RouteInfo(record, d);
                    added.add(route);
                } else {
                    MediaRouteDescriptor old = route.mDescriptor;
                    route.mDescriptor = d;
                    if (old.getVolume() != d.getVolume() || old.getVolumeMax() != d.getVolumeMax()) {
                        volumeChanged.add(route);
                    }
                    if (!old.toString().equals(d.toString()) || old.getExtras() != d.getExtras()) {
                        changed.add(route);
                    }
                }
                kept.add(route);
            }
        }
        ArrayList<RouteInfo> removed = new ArrayList<>(record.mRoutes);
        removed.removeAll(kept);
        record.mRoutes.clear();
        record.mRoutes.addAll(kept);

        if (removed.contains(mSelectedRoute) || !mSelectedRoute.isEnabled()) {
            setSelectedRoute(mDefaultRoute, UNSELECT_REASON_UNKNOWN);
        }
        // Callbacks run synchronously inside this call, here and in setSelectedRoute. The support
        // library posts them through a handler, so there they arrive after the method that caused
        // them has returned.
        for (CallbackRecord cb : copyCallbacks()) {
            for (RouteInfo route : removed) {
                if (cb.filter(route)) {
                    cb.mCallback.onRouteRemoved(this, route);
                }
            }
            for (RouteInfo route : added) {
                if (cb.filter(route)) {
                    cb.mCallback.onRouteAdded(this, route);
                }
            }
            for (RouteInfo route : changed) {
                if (cb.filter(route)) {
                    cb.mCallback.onRouteChanged(this, route);
                }
            }
            for (RouteInfo route : volumeChanged) {
                if (cb.filter(route)) {
                    cb.mCallback.onRouteVolumeChanged(this, route);
                }
            }
            if (!removed.isEmpty() || !added.isEmpty() || !changed.isEmpty()) {
                cb.mCallback.onProviderChanged(this, record.mProvider);
            }
        }
    }

    private void setSelectedRoute(RouteInfo route, int reason) {
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        if (mSelectedController != null) {
            mSelectedController.onUnselect(reason);
            mSelectedController.onRelease();
            mSelectedController = null;
        }
        mSelectedRoute = route;
        if (route.mProvider != null) {
            mSelectedController = route.mProvider.mProvider.onCreateRouteController(route.getId());
            if (mSelectedController != null) {
                mSelectedController.onSelect();
            }
        }
        for (CallbackRecord cb : copyCallbacks()) {
            if (cb.filter(old)) {
                cb.mCallback.onRouteUnselected(this, old, reason);
            }
            if (cb.filter(route)) {
                cb.mCallback.onRouteSelected(this, route);
            }
        }
    }

    /**
     * Tells the providers what the callbacks want: the union of their selectors, when at least
     * one asked for discovery or an active scan; otherwise nothing (null).
     */
    private void updateDiscoveryRequest() {
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        boolean discover = false;
        boolean activeScan = false;
        for (CallbackRecord cb : mCallbacks) {
            builder.addSelector(cb.mSelector);
            if ((cb.mFlags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
                discover = true;
                activeScan = true;
            }
            if ((cb.mFlags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
                discover = true;
            }
        }
        MediaRouteSelector selector = builder.build();
        mDiscoveryRequest = discover && !selector.isEmpty() ? new MediaRouteDiscoveryRequest(selector, activeScan) : null;
        for (ProviderRecord record : new ArrayList<>(mProviders)) {
            record.mProvider.setDiscoveryRequest(mDiscoveryRequest);
        }
    }

    private List<CallbackRecord> copyCallbacks() {
        return new ArrayList<>(mCallbacks);
    }

    private CallbackRecord findCallback(Callback callback) {
        for (CallbackRecord record : mCallbacks) {
            if (record.mCallback == callback) {
                return record;
            }
        }
        return null;
    }

    private ProviderRecord findProvider(MediaRouteProvider provider) {
        for (ProviderRecord record : mProviders) {
            if (record.mProvider == provider) {
                return record;
            }
        }
        return null;
    }

    private static RouteInfo findRoute(List<RouteInfo> routes, String id) {
        for (RouteInfo route : routes) {
            if (route.getId().equals(id)) {
                return route;
            }
        }
        return null;
    }

    private static final class ProviderRecord {
        final MediaRouteProvider mProvider;
        final ArrayList<RouteInfo> mRoutes = new ArrayList<>();

        ProviderRecord(MediaRouteProvider provider) {
            mProvider = provider;
        }
    }

    private static final class CallbackRecord {
        final Callback mCallback;
        MediaRouteSelector mSelector;
        int mFlags;

        CallbackRecord(Callback callback, MediaRouteSelector selector, int flags) {
            mCallback = callback;
            mSelector = selector;
            mFlags = flags;
        }

        boolean filter(RouteInfo route) {
            return (mFlags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0 || route.matchesSelector(mSelector);
        }
    }

    /**
     * A route, kept as long as its provider publishes its id; its descriptor is replaced in place.
     */
    public static class RouteInfo {
        public static final int PLAYBACK_TYPE_LOCAL = 0;
        public static final int PLAYBACK_TYPE_REMOTE = 1;
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;

        final ProviderRecord mProvider;
        MediaRouteDescriptor mDescriptor;

        RouteInfo(ProviderRecord provider, MediaRouteDescriptor descriptor) {
            mProvider = provider;
            mDescriptor = descriptor;
        }

        /**
         * The id the provider gave the route in its descriptor.
         */
        public String getId() {
            return mDescriptor.getId();
        }

        public String getName() {
            return mDescriptor.getName();
        }

        public String getDescription() {
            return mDescriptor.getDescription();
        }

        public boolean isEnabled() {
            return mDescriptor.isEnabled();
        }

        public boolean isConnecting() {
            return mDescriptor.isConnecting();
        }

        public boolean isSelected() {
            return sInstance != null && sInstance.mSelectedRoute == this;
        }

        public boolean isDefault() {
            return mProvider == null;
        }

        public List<IntentFilter> getControlFilters() {
            return mDescriptor.getControlFilters();
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector != null && selector.matchesControlFilters(mDescriptor.getControlFilters());
        }

        public boolean supportsControlCategory(String category) {
            for (IntentFilter filter : mDescriptor.getControlFilters()) {
                if (filter.hasCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        public int getPlaybackType() {
            return mDescriptor.getPlaybackType();
        }

        public int getPlaybackStream() {
            return mDescriptor.getPlaybackStream();
        }

        public int getVolumeHandling() {
            return mDescriptor.getVolumeHandling();
        }

        public int getVolume() {
            return mDescriptor.getVolume();
        }

        public int getVolumeMax() {
            return mDescriptor.getVolumeMax();
        }

        public Bundle getExtras() {
            return mDescriptor.getExtras();
        }

        public void select() {
            sInstance.selectRoute(this);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ uniqueId=" + getId() + ", name=" + getName() + ", description="
                    + getDescription() + ", enabled=" + isEnabled() + ", selected=" + isSelected() + " }";
        }
    }

    /**
     * Told of route and provider changes. All methods do nothing by default.
     */
    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
            onRouteUnselected(router, route);
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, MediaRouteProvider provider) {
        }

        public void onProviderChanged(MediaRouter router, MediaRouteProvider provider) {
        }
    }
}
