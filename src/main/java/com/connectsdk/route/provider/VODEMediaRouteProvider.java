/*
 * Turns the devices of the shared DiscoveryManager into media router routes. Every add, update or
 * removal rebuilds the full route list from getAllDevices and publishes it with setDescriptor, so
 * the routes of lost devices disappear. The constructor listens to the manager at once, and
 * discovery is started when a discovery request asks for the sample category. Each route is remote
 * playback with variable volume up to 100, named by its friendly name, model name or id, whichever
 * is first non-empty.
 */
package com.connectsdk.route.provider;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteDiscoveryRequest;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Media route provider that publishes one route per device of the DiscoveryManager, in the
 * category {@link #CATEGORY_SAMPLE_ROUTE}. The route id is the device id (its service UUID); the
 * extras hold the device id, name, model and address. Discovery starts when the router first
 * asks for routes of that category.
 */
public class VODEMediaRouteProvider extends MediaRouteProvider implements DiscoveryManagerListener {

    public static final String CATEGORY_SAMPLE_ROUTE = "com.connectsdk.android.mediarouteprovider.CATEGORY_SAMPLE_ROUTE";

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_FRIENDLY_NAME = "friendlyName";
    public static final String EXTRA_MODEL_NAME = "modelName";
    public static final String EXTRA_IP_ADDRESS = "ipAddress";

    /**
     * Shared by every route; it holds only the sample category, so a route matches any selector
     * asking for that category.
     */
    private final IntentFilter mControlFilter = new IntentFilter();

    public VODEMediaRouteProvider(Context context) {
        super(context);
        mControlFilter.addCategory(CATEGORY_SAMPLE_ROUTE);
        // From here on every device change republishes the routes, even before any discovery
        // request arrives.
        DiscoveryManager.getInstance().addListener(this);
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        // A null request, or one for other categories, leaves discovery as it is; discovery is not
        // stopped here.
        if (request != null && request.getSelector().hasControlCategory(CATEGORY_SAMPLE_ROUTE)) {
            DiscoveryManager.getInstance().start();
        }
    }

    /**
     * The device's id, or the UUID of its first service while the id is not set.
     */
    private static String routeId(ConnectableDevice device) {
        if (device.getId() != null) {
            return device.getId();
        }
        for (DeviceService service : device.getServices()) {
            if (service.getServiceDescription() != null) {
                return service.getServiceDescription().getUUID();
            }
        }
        // A device with neither an id nor a described service gets no route.
        return null;
    }

    private void publishRoutes() {
        MediaRouteProviderDescriptor.Builder builder = new MediaRouteProviderDescriptor.Builder();
        for (ConnectableDevice device : DiscoveryManager.getInstance().getAllDevices().values()) {
            String id = routeId(device);
            // Skipped, since a route descriptor needs an id.
            if (id == null) {
                continue;
            }
            String name = !TextUtils.isEmpty(device.getFriendlyName()) ? device.getFriendlyName()
                    : !TextUtils.isEmpty(device.getModelName()) ? device.getModelName() : id;
            Bundle extras = new Bundle();
            extras.putString(EXTRA_DEVICE_ID, id);
            extras.putString(EXTRA_FRIENDLY_NAME, device.getFriendlyName());
            extras.putString(EXTRA_MODEL_NAME, device.getModelName());
            extras.putString(EXTRA_IP_ADDRESS, device.getIpAddress());
            // The description shows the model name; remote playback with variable volume from 0 to
            // 100.
            builder.addRoute(new MediaRouteDescriptor.Builder(id, name)
                    .setDescription(device.getModelName())
                    .addControlFilter(mControlFilter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                    .setVolumeMax(100)
                    .setExtras(extras)
                    .build());
        }
        // Replaces the whole descriptor, so any device no longer in getAllDevices loses its route.
        setDescriptor(builder.build());
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        publishRoutes();
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        publishRoutes();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        // Rebuilding from the manager's list, instead of removing a single route, keeps routes and
        // devices in step.
        publishRoutes();
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
    }
}
