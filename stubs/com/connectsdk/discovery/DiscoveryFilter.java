// Stand-in for Connect SDK's com.connectsdk.discovery.DiscoveryFilter (not served here).
package com.connectsdk.discovery;

/**
 * What a DeviceService asks discovery providers to look for: its service id and a search
 * filter (e.g. an SSDP search target).
 */
public class DiscoveryFilter {
    private final String serviceId;
    private final String serviceFilter;

    public DiscoveryFilter(String serviceId, String serviceFilter) {
        this.serviceId = serviceId;
        this.serviceFilter = serviceFilter;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiscoveryFilter && String.valueOf(serviceId).equals(String.valueOf(((DiscoveryFilter) o).serviceId))
                && String.valueOf(serviceFilter).equals(String.valueOf(((DiscoveryFilter) o).serviceFilter));
    }

    @Override
    public int hashCode() {
        return String.valueOf(serviceId).hashCode() * 31 + String.valueOf(serviceFilter).hashCode();
    }
}
