// Stand-in for Connect SDK's com.connectsdk.discovery.DiscoveryProvider (not served here).
package com.connectsdk.discovery;

/**
 * Finds services of some kind on the network and reports them to its listeners. Made by
 * DiscoveryManager through a public (Context) constructor.
 */
public interface DiscoveryProvider {
    void start();

    void stop();

    void reset();

    void addListener(DiscoveryProviderListener listener);

    void removeListener(DiscoveryProviderListener listener);

    void addDeviceFilter(DiscoveryFilter filter);

    boolean isEmpty();
}
