package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;
import standin.Decoder;
import standin.TvStick;

/**
 * J15 cast to the TV stick and J16 watch on the TV decoder, through the app as it starts, against the stand-in TV
 * stick and decoder.
 */
@RunWith(StandInRunner.class)
public class CastTest {

    private static final String VIDEO = "La Dernière Course";

    @After
    public void reset() {
        BackEnd.setPaid(false);
        Decoder.setResponseCode(0);
    }

    /** Discovery shows the cast button with its showcase; picking the TV connects the app to it. */
    private static AppHost launchAndPickTheTv() throws Exception {
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity
                && ((MainActivity) host.top()).getCastMenuItem() != null
                && ((MainActivity) host.top()).getCastMenuItem().isVisible()));
        assertTrue(host.visibleViews().stream().anyMatch(v -> v instanceof ShowcaseView));
        host.tap(((MainActivity) host.top()).getCastMenuItem().getActionView());
        assertTrue(host.tap(TvStick.FRIENDLY_NAME));
        assertTrue(host.waitFor(() -> VideoCastManager.getInstance().isConnected()));
        return host;
    }

    /** Rents the video on its sheet (the account paid) up to the choice of where to watch it. */
    private static void rent(AppHost host) {
        BackEnd.setPaid(true);
        assertTrue(host.tap(VIDEO));
        assertTrue(host.waitFor(() -> host.find("Louer 2.99 €") != null));
        host.tap("Louer 2.99 €");
        assertTrue(host.waitFor(() -> host.find("btn_ok") != null));
        host.tap("btn_ok"); // the identity is confirmed
        assertTrue(host.waitFor(() -> host.find("cgv_box") != null));
        host.tap("cgv_box");
        host.tap("btn_ok"); // the order
        assertTrue(host.waitFor(() -> host.find("radio_button_cletv") != null));
    }

    @Test
    public void castARentedVideoThenPauseSeekAndStopOnTheTv() throws Exception {
        AppHost host = launchAndPickTheTv();
        rent(host);
        host.tap("radio_button_cletv");
        host.tap("btn_ok");
        assertTrue(host.waitFor(() -> host.top() instanceof VODECastControllerActivity
                && "PLAYING".equals(TvStick.playerState())));

        host.tap("play_pause_toggle");
        assertTrue(host.waitFor(() -> "PAUSED".equals(TvStick.playerState())));
        SeekBar bar = (SeekBar) host.find("seekbar");
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(600000);
        seek.onStopTrackingTouch(bar);
        assertTrue(host.waitFor(() -> "PLAYING".equals(TvStick.playerState()) && TvStick.playerPosition() >= 600));
        host.settle(1500); // the bar follows the TV
        host.tap("backward");
        assertTrue(host.waitFor(() -> TvStick.playerPosition() < 590));

        host.back(); // the sheet shows the mini controller
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("miniController1") != null));
        assertTrue(host.find("miniController1").isShown());
        host.tap(host.find("miniController1"));
        assertTrue(host.waitFor(() -> host.top() instanceof VODECastControllerActivity));
        host.tap("stop");
        assertTrue(host.waitFor(() -> "IDLE".equals(TvStick.playerState())
                && !(host.top() instanceof VODECastControllerActivity)));
    }
}
