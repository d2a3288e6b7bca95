// Stand-in for Connect SDK's com.connectsdk.service.capability.VolumeControl (not served here): the
// volume of a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

/**
 * Volume (0..1) and mute.
 */
public interface VolumeControl {

    interface VolumeListener extends ResponseListener<Float> {
    }

    interface MuteListener extends ResponseListener<Boolean> {
    }

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    void setMute(boolean isMute, ResponseListener<Object> listener);

    void getMute(MuteListener listener);

    /**
     * The listener hears every volume or mute change until unsubscribed.
     */
    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);
}
