/*
 * Opens a season by tapping its description in the hero carousel. It checks the season's title,
 * its three episode summaries and their lowest prices. It then opens the second episode and checks
 * its full summary and rent price.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;

import com.orange.labs.fr.vode.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A season opened from the hero carousel shows its episodes, each from its lowest price; an episode opens its sheet. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeasonSheetTest {

    @Test
    public void seasonListsItsEpisodesAndOpensOne() throws Exception {
        AppHost host = AppHost.launch();
        // The description text serves as the tap target on the next line.
        host.expect(() -> host.texts("txt_desc").contains("Une gardienne de phare et ses secrets."));
        host.tap("Une gardienne de phare et ses secrets.");
        host.expect(() -> host.texts("episode_item_summary_txt").size() == 3);
        assertEquals(Arrays.asList("Le Phare"), host.texts("video_title1"));
        assertEquals(Arrays.asList("Mathilde arrive sur l'île.", "La lanterne s'éteint.", "La grande marée révèle une épave."),
                host.texts("episode_item_summary_txt"));
        // Each episode shows only its lowest price, prefixed "à partir de".
        assertEquals(Arrays.asList("à partir de 1.99 €", "à partir de 1.99 €", "à partir de 1.99 €"), host.texts("episode_price_txt"));

        host.tap("La lanterne s'éteint.");
        // The episode sheet shows a longer summary than the list line that was tapped.
        host.expect(() -> host.texts("video_summary_txt").equals(Arrays.asList("La lanterne s'éteint en pleine nuit et un bateau disparaît.")));
        // The rent price equals the lowest price shown in the list.
        assertEquals(Arrays.asList("Louer 1.99 €"), host.texts("video_rent"));
    }
}
