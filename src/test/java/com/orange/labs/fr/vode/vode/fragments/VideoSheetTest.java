/*
 * Opens a video's sheet from home and checks its details line by line. It then toggles the quality
 * button twice, checking the rent price for HD and again for SD. Last, it taps play and checks
 * that no error view appears and that PlayManager recorded the trailer of this video.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.vode.managers.PlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The video sheet shows the details, switches the price between SD and HD, and asks for the trailer. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoSheetTest {

    @Test
    public void sheetShowsDetailsSwitchesPriceAndAsksForTheTrailer() throws Exception {
        AppHost host = AppHost.launch();
        host.expect(() -> host.find("La Dernière Course") != null);
        host.tap("La Dernière Course");
        host.expect(() -> host.texts("video_title1").equals(Arrays.asList("La Dernière Course")));
        // Year, country and genre are joined by " | ".
        assertEquals(Arrays.asList("2013 | France | Action"), host.texts("video_title_extra1"));
        assertEquals(Arrays.asList("De : Marc Lenoir"), host.texts("video_directors_txt"));
        assertEquals(Arrays.asList("Louer 2.99 €"), host.texts("video_rent"));
        // An absent view means the sheet offers no audio description; the same holds for
        // hearing-impaired subtitles below.
        assertNull("no audio description", host.find("video_ad"));
        assertNull("no hearing-impaired subtitles", host.find("video_impaired"));

        host.tap("video_quality");
        // HD: the promotional price, then the full one struck through
        host.expect(() -> host.texts("video_rent").equals(Arrays.asList("Louer 2.99 €  3.99 €")));
        // A second tap returns to SD and its single price.
        host.tap("video_quality");
        host.expect(() -> host.texts("video_rent").equals(Arrays.asList("Louer 2.99 €")));

        host.tap("video_play");
        // Gives the play request a second to run before the checks.
        host.settle(1000);
        assertNull("no error", host.find("btn_ok"));
        // PlayManager is a singleton, so the sheet's play action is read from its shared state.
        assertEquals("La Dernière Course", PlayManager.getInstance().getPlayedTrailerArticle().getTitle());
    }
}
