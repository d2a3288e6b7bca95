// Stand-in for the Cast Companion Library fork's cast.player.OnVideoCastControllerListener (not
// served here): what the controller screen reports to its fragment.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.view.View;
import android.widget.SeekBar;

import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

/**
 * User actions on the cast controller screen.
 */
public interface OnVideoCastControllerListener {

    void onStopTrackingTouch(SeekBar seekBar);

    void onStartTrackingTouch(SeekBar seekBar);

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onConfigurationChanged();

    void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException;
}
