// Stand-in for Connect SDK's com.connectsdk.device.ConnectableDeviceListener (not served here).
package com.connectsdk.device;

import com.connectsdk.service.command.ServiceCommandError;

/**
 * Told of a device's connection.
 */
public interface ConnectableDeviceListener {
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}
