// Stand-in for Connect SDK's com.connectsdk.service.capability.WebAppLauncher (not served here):
// starts and stops the receiver application on a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;

/**
 * Launches a receiver application by id (relaunching it if asked) and closes it.
 */
public interface WebAppLauncher {

    void launchWebApp(String webAppId, boolean relaunchIfRunning, WebAppSession.LaunchListener listener);

    void closeWebApp(LaunchSession launchSession, ResponseListener<Object> listener);
}
