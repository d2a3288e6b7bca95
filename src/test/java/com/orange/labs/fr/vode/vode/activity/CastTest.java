package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;
import standin.Decoder;
import standin.TvStick;

/**
 * Cast to the TV stick and watch on the TV decoder, through the app as it starts, against the stand-in TV
 * stick and decoder.
 */
@RunWith(StandInRunner.class)
public class CastTest {

    private static final String VIDEO = "Les Voisins du dessus";

    private AppHost host;

    @After
    public void reset() {
        host.quit();
        BackEnd.setPaid(false);
        Decoder.setResponseCode(0);
    }

    /** Discovery shows the cast button with its showcase; picking the TV connects the app to it. */
    private void launchAndPickTheTv() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity
                && ((MainActivity) host.top()).getCastMenuItem() != null
                && ((MainActivity) host.top()).getCastMenuItem().isVisible()));
        assertTrue(host.visibleViews().stream().anyMatch(v -> v instanceof ShowcaseView));
        host.tap(((MainActivity) host.top()).getCastMenuItem().getActionView());
        assertTrue(host.tap(TvStick.FRIENDLY_NAME));
        assertTrue(host.waitFor(() -> VideoCastManager.getInstance().isConnected()));
    }

    /**
     * Rents the video of the sheet shown (the account paid), confirming the identity and accepting the terms when asked, up
     * to the choice of where to watch it; a video rented already goes to that choice at once.
     */
    private static void rent(AppHost host) {
        BackEnd.setPaid(true);
        assertTrue(host.screen(), host.waitFor(() -> host.find("video_rent") != null));
        host.tap("video_rent");
        for (int step = 0; step < 3 && host.find("radio_button_cletv") == null; step++) {
            assertTrue(host.waitFor(() -> host.find("radio_button_cletv") != null
                    || host.find("chkbox_remember_me") != null || host.find("cgv_box") != null));
            if (host.find("cgv_box") != null) {
                host.tap("cgv_box");
            }
            if (host.find("radio_button_cletv") == null) {
                host.tap("btn_ok");
            }
        }
        assertTrue(host.waitFor(() -> host.find("radio_button_cletv") != null));
    }

    /** Opens the sheet of the video by tapping its title where it shows on screen (the hero carousel first). */
    private static void open(AppHost host, String title) {
        host.tap(host.visibleViews().stream().filter(v -> v instanceof TextView && v.getGlobalVisibleRect(new Rect())
                && title.equals(((TextView) v).getText().toString())).findFirst().get());
    }

    /** Drags the controller's bar to that second, once the bar knows the media's duration. */
    private static void seekTo(AppHost host, int seconds) {
        SeekBar bar = (SeekBar) host.find("seekbar");
        assertTrue(host.waitFor(() -> bar.getMax() > seconds * 1000));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(seconds * 1000);
        seek.onStopTrackingTouch(bar);
    }

    /**
     * Discover, pick the TV, cast a trailer and play it back on the phone at the TV's position; rent a video and
     * cast it (connecting again), its controller's pause, seek, -30 s and stop reach the TV, the mini controller shows.
     */
    @Test
    public void castATrailerBackToThePhoneThenARentedVideo() throws Exception {
        launchAndPickTheTv();
        open(host, VIDEO);
        assertTrue(host.screen(), host.waitFor(() -> host.find("video_play") != null));
        host.tap("video_play"); // the trailer, cast since the TV is connected
        assertTrue(host.waitFor(() -> host.top() instanceof VODECastControllerActivity
                && "PLAYING".equals(TvStick.playerState())));
        seekTo(host, 300);
        assertTrue(host.waitFor(() -> TvStick.playerPosition() >= 300));
        host.tap("play_pause_toggle");
        assertTrue(host.waitFor(() -> "PAUSED".equals(TvStick.playerState())));
        host.back();

        double tvPosition = TvStick.playerPosition();
        host.tap(((MainActivity) host.top()).getCastMenuItem().getActionView());
        assertTrue(host.tap("Lire sur le mobile"));
        assertTrue(host.waitFor(() -> "IDLE".equals(TvStick.playerState())
                && !VideoCastManager.getInstance().isConnected()));
        Intent asked = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AbstractActivity.INTENT_CAST_PLAYBACK_REQUESTED.equals(i.getAction())) {
                asked = i;
            }
        }
        assertFalse(asked.getBooleanExtra(AbstractActivity.TAG_EXTRA_REMOTE_PLAYBACK, true));
        assertEquals("TR-v-voisins", asked.getStringExtra(AbstractActivity.CAST_CUSTOMDATA_PLAYID));
        assertEquals(tvPosition, asked.getLongExtra(AbstractActivity.TAG_EXTRA_PLAYBACK_POSITION, -1) / 1000.0, 1);

        if (!(host.top() instanceof MainActivity)) {
            host.back(); // the phone's player, where it is in the build, back to the sheet
        }
        rent(host);
        host.tap("radio_button_cletv");
        host.tap("btn_ok"); // not connected now: the chooser opens
        assertTrue(host.tap(TvStick.FRIENDLY_NAME));
        assertTrue(host.waitFor(() -> host.top() instanceof VODECastControllerActivity
                && "PLAYING".equals(TvStick.playerState())));

        host.tap("play_pause_toggle");
        assertTrue(host.waitFor(() -> "PAUSED".equals(TvStick.playerState())));
        seekTo(host, 600);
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

    /** The decoder found by SSDP gets the remote-control command; its answers 0 and -10 give their messages. */
    @Test
    public void theDecoderAnswersAreShown() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("L'Orage du siècle") != null));
        open(host, "L'Orage du siècle");
        rent(host);
        host.tap("radio_button_TV");
        host.tap("btn_ok");
        assertTrue(host.waitFor(() -> host.find("Regarder cette vidéo sur votre TV ?") != null));
        assertEquals(PurchaseManager.getInstance().getPurchasedTicketForArticle(
                ((MainActivity) host.top()).getCurrentArticle()).getPlayId(), Decoder.lastVideo());
        host.tap("btn_ok");

        Decoder.setResponseCode(-10);
        host.tap("video_rent"); // "Regarder"
        assertTrue(host.waitFor(() -> host.find("radio_button_TV") != null));
        host.tap("radio_button_TV");
        host.tap("btn_ok");
        assertTrue(host.waitFor(() -> host.find("Impossible d'obtenir la vidéo sur la TV.") != null));
    }
}
