// Stand-in for Connect SDK's com.connectsdk.discovery.DiscoveryManager (not served here): runs the
// discovery providers and keeps the devices they find, with their services.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One per process. {@link #registerDeviceService} makes the discovery provider (by its public
 * (Context) constructor) and hands it the service's filter (from the service's static
 * discoveryFilter()). When a provider reports a service, the manager makes the service (by its
 * (ServiceDescription, ServiceConfig) constructor) and adds it to the device of that UUID, new or
 * known. Devices are changed and listeners told on the main thread.
 */
public class DiscoveryManager implements DiscoveryProviderListener {
    private static DiscoveryManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DiscoveryProvider> discoveryProviders = new CopyOnWriteArrayList<>();
    private final Map<String, Class<? extends DeviceService>> deviceClasses = new ConcurrentHashMap<>();
    private final Map<String, ConnectableDevice> allDevices = new ConcurrentHashMap<>();
    private final List<DiscoveryManagerListener> discoveryListeners = new CopyOnWriteArrayList<>();
    private boolean started;

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new Error("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Pairs a service class with the provider class that finds it. A provider class is made
     * once; a failure to make either is printed and the pair is dropped.
     */
    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<? extends DiscoveryProvider> discoveryClass) {
        try {
            DiscoveryProvider provider = null;
            for (DiscoveryProvider p : discoveryProviders) {
                if (p.getClass() == discoveryClass) {
                    provider = p;
                }
            }
            if (provider == null) {
                provider = discoveryClass.getConstructor(Context.class).newInstance(context);
                provider.addListener(this);
                discoveryProviders.add(provider);
            }
            DiscoveryFilter filter = (DiscoveryFilter) deviceClass.getMethod("discoveryFilter").invoke(null);
            deviceClasses.put(filter.getServiceId(), deviceClass);
            provider.addDeviceFilter(filter);
            if (started) {
                provider.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts every provider; a second call does nothing until {@link #stop()}.
     */
    public void start() {
        // This only sets the flag and starts the providers. Connect SDK's start also takes a Wi-Fi
        // multicast lock, which its stop releases. It also registers its default device types when
        // no provider has been registered yet.
        if (!started) {
            started = true;
            for (DiscoveryProvider provider : discoveryProviders) {
                provider.start();
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            for (DiscoveryProvider provider : discoveryProviders) {
                provider.stop();
            }
        }
    }

    /**
     * Adds a listener, which then hears at once of the devices already known.
     */
    public void addListener(DiscoveryManagerListener listener) {
        for (ConnectableDevice device : allDevices.values()) {
            listener.onDeviceAdded(this, device);
        }
        discoveryListeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        discoveryListeners.remove(listener);
    }

    /**
     * The known devices, by UUID.
     */
    public Map<String, ConnectableDevice> getAllDevices() {
        return allDevices;
    }

    @Override
    public void onServiceAdded(DiscoveryProvider provider, final ServiceDescription desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Class<? extends DeviceService> deviceClass = deviceClasses.get(desc.getServiceID());
                if (deviceClass == null || desc.getUUID() == null) {
                    return;
                }
                ConnectableDevice device = allDevices.get(desc.getUUID());
                boolean isNew = device == null;
                if (isNew) {
                    device = new ConnectableDevice(desc);
                } else {
                    device.setIpAddress(desc.getIpAddress());
                    device.setFriendlyName(desc.getFriendlyName());
                    device.setModelName(desc.getModelName());
                }
                DeviceService service = device.getServiceByName(desc.getServiceID());
                if (service == null) {
                    try {
                        service = deviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                                .newInstance(desc, new ServiceConfig(desc));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    device.addService(service);
                } else {
                    service.setServiceDescription(desc);
                }
                if (isNew) {
                    allDevices.put(desc.getUUID(), device);
                }
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    if (isNew) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceRemoved(DiscoveryProvider provider, final ServiceDescription desc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectableDevice device = desc.getUUID() != null ? allDevices.get(desc.getUUID()) : null;
                if (device == null) {
                    return;
                }
                device.removeServiceByName(desc.getServiceID());
                boolean gone = device.getServices().isEmpty();
                if (gone) {
                    allDevices.remove(desc.getUUID());
                }
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    if (gone) {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceDiscoveryFailed(DiscoveryProvider provider, final ServiceCommandError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : discoveryListeners) {
                    listener.onDiscoveryFailed(DiscoveryManager.this, error);
                }
            }
        });
    }
}
