// Stand-in for Connect SDK's com.connectsdk.service.capability.MediaPlayer (not served here): loads
// media on a device and reports what it plays.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

/**
 * Loads a media (with the fork's auto-play flag and start position in ms; a negative position
 * means start or resume) and tells what media the device plays.
 */
public interface MediaPlayer {

    interface MediaInfoListener extends ResponseListener<MediaInfo> {
    }

    void loadMedia(MediaInfo mediaInfo, boolean autoPlay, long position, ResponseListener<Object> listener);

    void getMediaInfo(MediaInfoListener listener);

    /**
     * The listener hears of every new media on the device until unsubscribed.
     */
    ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener);
}
