// Stand-in for the Cast Companion Library fork's cast.player.VideoCastController (not served
// here): the screen the controller fragment drives.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

/**
 * Implemented by the cast controller activity.
 */
public interface VideoCastController {
    int CC_ENABLED = 1;
    int CC_DISABLED = 2;
    int CC_HIDDEN = 3;

    void showLoading(boolean visible);

    void adjustControllersForLiveStream(boolean isLive);

    void setClosedCaptionState(int status);

    void onQueueItemsUpdated(int queueLength, int position);

    /** 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering. */
    void setPlaybackStatus(int state);

    void updateSeekbar(int position, int duration);

    void setImage(Bitmap bitmap);

    void setTitle(String text);

    void setSubTitle(String text);

    void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener);

    void setStreamType(int streamType);

    void updateControllersStatus(boolean enabled);

    void closeActivity();

    void setNextPreviousVisibilityPolicy(int policy);
}
