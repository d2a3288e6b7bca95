/*
 * Stand-in for com.microsoft.azure.engagement.EngagementConfiguration (Azure Mobile Engagement SDK, not served here):
 * a plain holder of the connection string; nothing is sent anywhere.
 */
package com.microsoft.azure.engagement;

/**
 * Configuration handed to EngagementAgent.init.
 */
public class EngagementConfiguration {

    private String mConnectionString;

    public void setConnectionString(String connectionString) {
        mConnectionString = connectionString;
    }
}
