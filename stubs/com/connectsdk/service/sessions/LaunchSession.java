// Stand-in for Connect SDK's com.connectsdk.service.sessions.LaunchSession (not served here): an
// application started on a device.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;

/**
 * Which application runs (id, name, session id) and through which service.
 */
public class LaunchSession {

    public enum LaunchSessionType {
        Unknown, App, WebApp, Media
    }

    private String appId;
    private String appName;
    private String sessionId;
    private DeviceService service;
    private LaunchSessionType sessionType = LaunchSessionType.Unknown;

    public static LaunchSession launchSessionForAppId(String appId) {
        LaunchSession launchSession = new LaunchSession();
        launchSession.setAppId(appId);
        return launchSession;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public DeviceService getService() {
        return service;
    }

    public void setService(DeviceService service) {
        this.service = service;
    }

    public void setSessionType(LaunchSessionType sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public String toString() {
        return "LaunchSession{appId=" + appId + ", appName=" + appName + ", sessionId=" + sessionId + ", type=" + sessionType + "}";
    }
}
