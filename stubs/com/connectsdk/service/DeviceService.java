// Stand-in for Connect SDK's com.connectsdk.service.DeviceService (not served here): base of the
// services a device offers.
package com.connectsdk.service;

import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/**
 * A service of a device, made by the DiscoveryManager through a public (ServiceDescription,
 * ServiceConfig) constructor; subclasses also have a public static discoveryFilter() that
 * names their service id. Capabilities are the interfaces of service.capability that a
 * subclass implements. Connection events go to the listener (the ConnectableDevice).
 */
public class DeviceService implements ServiceCommand.ServiceCommandProcessor {

    /**
     * Told of the service's connection.
     */
    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        /**
         * error is null when the disconnection was asked for.
         */
        void onDisconnect(DeviceService service, Error error);

        void onConnectionFailure(DeviceService service, Error error);
    }

    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected DeviceServiceListener listener;

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
    }

    /**
     * The service id of the description, the name devices keep their services under.
     */
    public String getServiceName() {
        return serviceDescription != null ? serviceDescription.getServiceID() : null;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return true;
    }

    @Override
    public void sendCommand(ServiceCommand<?> command) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + serviceDescription + "}";
    }
}
