// Stand-in for Connect SDK's com.connectsdk.service.sessions.WebAppSession (not served here): a
// running receiver application.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;

/**
 * A receiver application launched on a device. Its service tells the session listener when
 * the application goes away (with the device's status code, a small change from the library,
 * whose listener gets no code).
 */
public class WebAppSession {

    public enum WebAppStatus {
        Unknown, Open, Background, Foreground, Closed
    }

    public interface LaunchListener extends ResponseListener<WebAppSession> {
    }

    /**
     * Told of the application's end.
     */
    public interface WebAppSessionListener {
        void onWebAppSessionDisconnect(WebAppSession webAppSession, int statusCode);
    }

    public LaunchSession launchSession;
    protected DeviceService service;
    private WebAppSessionListener webAppSessionListener;

    public WebAppSession(LaunchSession launchSession, DeviceService service) {
        this.launchSession = launchSession;
        this.service = service;
    }

    public WebAppSessionListener getWebAppSessionListener() {
        return webAppSessionListener;
    }

    public void setWebAppSessionListener(WebAppSessionListener listener) {
        this.webAppSessionListener = listener;
    }

    /**
     * Stops the application through its service.
     */
    public void close(ResponseListener<Object> listener) {
        ((WebAppLauncher) service).closeWebApp(launchSession, listener);
    }

    @Override
    public String toString() {
        return "WebAppSession{" + launchSession + "}";
    }
}
