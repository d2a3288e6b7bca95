package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;

import standin.BackEnd;

/**
 * Rent or buy from the video sheet (confirm identity, payment info, terms, terminal registration, order) against
 * the stand-in back end, and play on the phone through the player screen and back to the sheet.
 */
@RunWith(StandInRunner.class)
public class RentAndPlayTest {

    private AppHost host;

    @After
    public void unpaidAndQuit() {
        BackEnd.setPaid(false);
        if (host != null) {
            host.quit();
        }
    }

    @Test
    public void unpaidOrderShowsTheBillingRefusal() throws Exception {
        host = AppHost.launch();
        // 3.99 € against a prepaid balance of 3.00 € (0.01 € once the paid test spent 2.99 €): prepaid, then invoice
        String mixed = host.top().getString(R.string.payment_mode_mixt, "#", "#");
        assertTrue(order("L'Orage du siècle").startsWith(mixed.substring(0, mixed.indexOf('#'))));
        String refused = host.top().getString(R.string.PFS_RENT_SERVICE_DISABLED);
        assertTrue(host.waitFor(() -> host.find(refused) != null));
        assertNull(PurchaseManager.getInstance().getPurchasedTicketForArticle(
                DataManager.getInstance().getArticleByExtId("v-orage")));
    }

    /** Paid (set here, as only a test may): target choice, the ticket in My videos, then played on the phone. */
    @Test
    public void paidOrderEndsInTargetChoiceAndTicketThatPlaysOnThePhone() throws Exception {
        BackEnd.setPaid(true);
        host = AppHost.launch();
        assertEquals(host.top().getString(R.string.payment_mode_prepaid, "3.00"), order("La Dernière Course"));
        String where = host.top().getString(R.string.popup_choix_target);
        assertTrue(host.waitFor(() -> host.find(where) != null));
        host.tap("btn_cancel");

        ((DrawerLayout) host.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        host.settle(800);
        host.tap(host.top().getString(R.string.mes_videos));
        assertTrue(host.waitFor(() -> host.find("list_my_rents") != null && host.find("La Dernière Course") != null));

        // play on the phone, as the cast side asks it (the target choice offers no phone row)
        Ticket ticket = PurchaseManager.getInstance().getPurchasedTicketForArticle(
                DataManager.getInstance().getArticleByExtId("v-course"));
        host.top().sendBroadcast(new Intent(AbstractActivity.INTENT_CAST_PLAYBACK_REQUESTED)
                .putExtra(AbstractActivity.TAG_EXTRA_REMOTE_PLAYBACK, false)
                .putExtra(AbstractActivity.TAG_EXTRA_PLAYBACK_VOD, true)
                .putExtra(AbstractActivity.CAST_CUSTOMDATA_ARTICLEID, "v-course")
                .putExtra(AbstractActivity.CAST_CUSTOMDATA_PLAYID, ticket.getPlayId())
                .putExtra(AbstractActivity.TAG_EXTRA_PLAYBACK_POSITION, 42000L));
        assertTrue(host.waitFor(() -> host.top() instanceof VideoPlayerActivity));
        Intent play = host.top().getIntent();
        assertEquals("http://127.0.0.1:18080/streams/v-course-SD.m3u8", play.getStringExtra(VideoPlayerActivity.EXTRA_STREAM_URL));
        assertEquals("http://127.0.0.1:18080/drm/licence", play.getStringExtra(VideoPlayerActivity.EXTRA_LICENSE_URL));
        assertNotNull(play.getStringExtra(VideoPlayerActivity.EXTRA_DRM_TOKEN));
        VideoView video = (VideoView) host.find("video_view");
        assertEquals("http://127.0.0.1:18080/streams/v-course-SD.m3u8", shadowOf(video).getVideoURIString());
        assertEquals(42000, video.getCurrentPosition());

        // the player's result brings the video sheet back in place of My videos
        host.back();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("video_rent") != null));
        assertEquals("La Dernière Course", ((TextView) host.find("video_title1")).getText().toString());
    }

    @Test
    public void trailerPlaysInThePlayerWithItsOptionsAndComesBackToTheSheet() throws Exception {
        host = AppHost.launch();
        host.tap("L'Orage du siècle");
        host.tap("video_play");
        assertTrue(host.waitFor(() -> host.top() instanceof VideoPlayerActivity));
        VideoView video = (VideoView) host.find("video_view");
        assertTrue(shadowOf(video).getVideoURIString().startsWith("http://127.0.0.1:18080/streams/"));
        assertNull(host.top().getIntent().getStringExtra(VideoPlayerActivity.EXTRA_LICENSE_URL));

        host.tap("btn_player_options");
        assertNotNull(host.find("languageVO"));
        host.tap("btn_ok");
        assertNull(host.find("languageVO"));

        host.back();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("video_play") != null));
    }

    /**
     * From the home: the video's sheet, its rent button, the identity confirmed, terms read, accepted, validated.
     *
     * @return the payment mode the payment screen showed
     */
    private String order(String title) {
        host.tap(title);
        assertTrue(host.waitFor(() -> host.find("video_rent") != null));
        host.tap("video_rent");
        // the first sign-in of the run confirms the identity the box's address gave (the confirm-identity dialog)
        assertTrue(host.waitFor(() -> host.find("txt_welcome_user") != null || host.find("cgv_box") != null));
        if (host.find("txt_welcome_user") != null) {
            host.tap("btn_ok");
        }
        assertTrue(host.waitFor(() -> host.find("cgv_box") != null));
        String payment = ((TextView) host.find("payment_type")).getText().toString();
        host.tap("cgv_txt");
        host.back();
        host.tap("cgv_box");
        host.tap("btn_ok");
        return payment;
    }
}
