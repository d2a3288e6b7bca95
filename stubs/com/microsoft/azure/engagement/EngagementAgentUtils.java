/*
 * Stand-in for com.microsoft.azure.engagement.EngagementAgentUtils (Azure Mobile Engagement SDK, not served here).
 * There is no dedicated engagement process here.
 */
package com.microsoft.azure.engagement;

import android.content.Context;

/**
 * Helpers of the engagement agent.
 */
public class EngagementAgentUtils {

    public static boolean isInDedicatedEngagementProcess(Context context) {
        return false;
    }

    /**
     * The activity's simple name without a trailing "Activity".
     */
    public static String buildEngagementActivityName(Class<?> activityClass) {
        String name = activityClass.getSimpleName();
        return name.endsWith("Activity") ? name.substring(0, name.length() - "Activity".length()) : name;
    }
}
