/*
 * Stand-in for com.microsoft.azure.engagement.EngagementAgent (Azure Mobile Engagement SDK, not served here): a plain
 * no-op analytics agent; nothing is sent anywhere.
 */
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Analytics agent: activity, error and app-info reports, all dropped.
 */
public class EngagementAgent {

    private static final EngagementAgent sInstance = new EngagementAgent();

    public static EngagementAgent getInstance(Context context) {
        return sInstance;
    }

    public void init(EngagementConfiguration configuration) {
    }

    public void startActivity(Activity activity, String name, Bundle extras) {
    }

    public void endActivity() {
    }

    public void sendError(String name, Bundle extras) {
    }

    public void sendAppInfo(Bundle appInfo) {
    }
}
