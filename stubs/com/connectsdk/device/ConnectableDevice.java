// Stand-in for Connect SDK's com.connectsdk.device.ConnectableDevice (not served here): a device
// found on the network, with its services.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device and its services (kept by service name). Connecting connects every service; the
 * device is ready when they all are. It listens to its services and tells its own listeners.
 */
public class ConnectableDevice implements DeviceService.DeviceServiceListener {
    private String id;
    private String ipAddress;
    private String friendlyName;
    private String modelName;
    private String modelNumber;
    private ServiceDescription serviceDescription;
    private final Map<String, DeviceService> services = new ConcurrentHashMap<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public ConnectableDevice(ServiceDescription description) {
        ipAddress = description.getIpAddress();
        friendlyName = description.getFriendlyName();
        modelName = description.getModelName();
        modelNumber = description.getModelNumber();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void addService(DeviceService service) {
        services.put(service.getServiceName(), service);
        service.setListener(this);
    }

    public void removeServiceByName(String serviceName) {
        DeviceService service = services.remove(serviceName);
        if (service != null) {
            service.disconnect();
            service.setListener(null);
        }
    }

    public Collection<DeviceService> getServices() {
        return new ArrayList<>(services.values());
    }

    public DeviceService getServiceByName(String serviceName) {
        return serviceName != null ? services.get(serviceName) : null;
    }

    /**
     * The names of the connected services, joined by commas; null when none is connected.
     */
    public String getConnectedServiceNames() {
        StringBuilder names = new StringBuilder();
        for (DeviceService service : services.values()) {
            if (service.isConnected()) {
                names.append(names.length() > 0 ? "," : "").append(service.getServiceName());
            }
        }
        return names.length() > 0 ? names.toString() : null;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connects every service not yet connected; reports ready at once if all already are.
     */
    public void connect() {
        boolean all = true;
        for (DeviceService service : services.values()) {
            if (!service.isConnected()) {
                all = false;
                service.connect();
            }
        }
        if (all) {
            for (ConnectableDeviceListener listener : listeners) {
                listener.onDeviceReady(this);
            }
        }
    }

    public void disconnect() {
        for (DeviceService service : services.values()) {
            service.disconnect();
        }
    }

    /**
     * True when every service is connected (and there is at least one).
     */
    public boolean isConnected() {
        // Every service counts, and a device with no services gives false. Connect SDK's
        // ConnectableDevice counts a service that is not connectable as connected, and it returns
        // true for a device with no services.
        for (DeviceService service : services.values()) {
            if (!service.isConnected()) {
                return false;
            }
        }
        return !services.isEmpty();
    }

    @Override
    public void onConnectionSuccess(DeviceService service) {
        if (isConnected()) {
            for (ConnectableDeviceListener listener : listeners) {
                listener.onDeviceReady(this);
            }
        }
    }

    @Override
    public void onDisconnect(DeviceService service, Error error) {
        for (ConnectableDeviceListener listener : listeners) {
            listener.onDeviceDisconnected(this);
        }
    }

    @Override
    public void onConnectionFailure(DeviceService service, Error error) {
        ServiceCommandError e = error instanceof ServiceCommandError ? (ServiceCommandError) error
                : new ServiceCommandError(0, error != null ? error.getMessage() : "connection failed", error);
        for (ConnectableDeviceListener listener : listeners) {
            listener.onConnectionFailed(this, e);
        }
    }

    @Override
    public String toString() {
        return "ConnectableDevice{id=" + id + ", name=" + friendlyName + ", ip=" + ipAddress + ", model=" + modelName
                + ", services=" + services.keySet() + "}";
    }
}
