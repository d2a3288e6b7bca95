// Stand-in for Connect SDK's com.connectsdk.service.config.ServiceConfig (not served here): the
// settings kept for a service.
package com.connectsdk.service.config;

/**
 * A service's settings, keyed by the service UUID.
 */
public class ServiceConfig {
    private String serviceUUID;

    public ServiceConfig(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public ServiceConfig(ServiceDescription desc) {
        this(desc.getUUID());
    }
}
