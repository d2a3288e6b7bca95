/*
 * Bridges the cast library's media router to Connect SDK discovery. start builds a route selector
 * from the filters' service filters and registers an active-scan callback. Each added or changed
 * route that carries a CastDevice becomes one ServiceDescription per filter, announced to every
 * listener. mFound keys those descriptions by service id and route id, so a removal is announced
 * with the same objects. start and stop are guarded by mStarted, and start does nothing until a
 * filter has been added.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.config.ServiceDescription;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.common.mediarouter.media.MediaRouteSelector;
import com.orange.labs.cast.common.mediarouter.media.MediaRouter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds OrangeCast devices through the OrangeCast media router (DIAL discovery): each route
 * carrying a CastDevice becomes a service description (UUID = route id, with the device's
 * address, DIAL port and names, and the CastDevice itself), reported for every filter's service
 * id. Lost routes are matched by id. Holds a Wi-Fi multicast lock while discovering, since the
 * discovery client has no context to take one.
 */
public class OrangeCastDiscoveryProvider implements DiscoveryProvider {

    private final Context mContext;
    /**
     * Copy-on-write lists: callbacks iterate a snapshot, so adding a filter or listener during a
     * callback does not disturb the loop.
     */
    private final List<DiscoveryFilter> mFilters = new CopyOnWriteArrayList<>();
    private final List<DiscoveryProviderListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * One entry per filter and route, keyed as the service id, a slash, and the route id.
     */
    private final Map<String, ServiceDescription> mFound = new ConcurrentHashMap<>();
    private MediaRouter mRouter;
    private WifiManager.MulticastLock mMulticastLock;
    private boolean mStarted;

    public OrangeCastDiscoveryProvider(Context context) {
        mContext = context;
    }

    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            addRoute(route);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            // A changed route is handled like a new one: its entry is replaced and listeners get
            // onServiceAdded again.
            addRoute(route);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            // Without a route id no key can be built, so nothing is removed.
            if (route == null || route.getId() == null) {
                return;
            }
            for (DiscoveryFilter filter : mFilters) {
                // Only filters that produced an entry are reported; remove returns null for the
                // others.
                ServiceDescription desc = mFound.remove(filter.getServiceId() + "/" + route.getId());
                if (desc != null) {
                    for (DiscoveryProviderListener listener : mListeners) {
                        listener.onServiceRemoved(OrangeCastDiscoveryProvider.this, desc);
                    }
                }
            }
        }
    };

    private void addRoute(MediaRouter.RouteInfo route) {
        // The default route and routes without an id are skipped.
        if (route == null || route.isDefault() || route.getId() == null) {
            return;
        }
        // Routes whose extras hold no CastDevice are ignored.
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        if (device == null) {
            return;
        }
        for (DiscoveryFilter filter : mFilters) {
            ServiceDescription desc = new ServiceDescription(filter.getServiceId(), route.getId(),
                    device.getIpAddress().getHostAddress());
            desc.setPort(device.getServicePort());
            desc.setFriendlyName(device.getFriendlyName());
            desc.setManufacturer(device.getManufacturerName());
            desc.setModelName(device.getModelName());
            desc.setModelNumber(device.getDeviceVersion());
            desc.setDevice(device);
            // Uses the same key as onRouteRemoved, so a later removal finds this very description.
            mFound.put(filter.getServiceId() + "/" + route.getId(), desc);
            for (DiscoveryProviderListener listener : mListeners) {
                listener.onServiceAdded(this, desc);
            }
        }
    }

    private MediaRouteSelector selector() {
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        for (DiscoveryFilter filter : mFilters) {
            // Each filter's service filter becomes a control category, and a route matching any
            // one of them is reported.
            builder.addControlCategory(filter.getServiceFilter());
        }
        return builder.build();
    }

    @Override
    public void start() {
        // Repeated starts are ignored; with no filter the selector would be empty, so nothing
        // starts.
        if (mStarted || mFilters.isEmpty()) {
            return;
        }
        mStarted = true;
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            mMulticastLock = wifi.createMulticastLock("OrangeCastDiscovery");
            // Not reference counted, so the single release in stop frees it.
            mMulticastLock.setReferenceCounted(false);
            mMulticastLock.acquire();
        }
        mRouter = MediaRouter.getInstance(mContext);
        // The active scan flag asks the router to search for devices instead of only reporting
        // routes it already knows.
        mRouter.addCallback(selector(), mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        // mRouter was set by the start that made mStarted true, so it is not null here.
        mRouter.removeCallback(mCallback);
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
    }

    @Override
    public void reset() {
        stop();
        // Found entries are forgotten without telling listeners; a later start reports the routes
        // afresh.
        mFound.clear();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {
        // Duplicates by equals are skipped, so a route is not reported twice for the same filter.
        if (!mFilters.contains(filter)) {
            mFilters.add(filter);
        }
    }

    @Override
    public boolean isEmpty() {
        // True while no filter is set, in which case start does nothing.
        return mFilters.isEmpty();
    }
}
