// Stand-in for Connect SDK's com.connectsdk.service.config.ServiceDescription (not served here):
// what discovery learnt about a service on a device.
package com.connectsdk.service.config;

/**
 * A discovered service: its service id (which DeviceService handles it), the device's UUID,
 * address, port, names, and the discovery layer's own device object.
 */
public class ServiceDescription {
    private String serviceID;
    private String UUID;
    private String ipAddress;
    private int port;
    private String friendlyName;
    private String manufacturer;
    private String modelName;
    private String modelNumber;
    private Object device;

    public ServiceDescription() {
    }

    public ServiceDescription(String serviceID, String uuid, String ipAddress) {
        this.serviceID = serviceID;
        this.UUID = uuid;
        this.ipAddress = ipAddress;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getUUID() {
        return UUID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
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

    public Object getDevice() {
        return device;
    }

    public void setDevice(Object device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "ServiceDescription{serviceID=" + serviceID + ", UUID=" + UUID + ", ip=" + ipAddress + ":" + port
                + ", friendlyName=" + friendlyName + "}";
    }
}
