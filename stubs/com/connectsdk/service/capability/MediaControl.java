// Stand-in for Connect SDK's com.connectsdk.service.capability.MediaControl (not served here):
// playback control of the media on a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

/**
 * Play, pause, stop, seek (ms) and the playback state, position and duration (ms).
 */
public interface MediaControl {

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void getPlayState(PlayStateListener listener);

    /**
     * The listener hears every new state (and position or duration change) until unsubscribed.
     */
    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);
}
