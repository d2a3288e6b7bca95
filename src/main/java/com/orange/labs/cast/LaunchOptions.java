package com.orange.labs.cast;

/**
 * Options of an application launch.
 */
public class LaunchOptions {

    private final boolean mRelaunchIfRunning;

    private LaunchOptions(boolean relaunchIfRunning) {
        mRelaunchIfRunning = relaunchIfRunning;
    }

    /**
     * Whether an application that is already running is stopped and started again.
     */
    public boolean getRelaunchIfRunning() {
        return mRelaunchIfRunning;
    }

    public static final class Builder {
        private boolean relaunchIfRunning = false;

        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            this.relaunchIfRunning = relaunchIfRunning;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(relaunchIfRunning);
        }
    }
}
