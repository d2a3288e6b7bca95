/*
 * Launches the app and checks the home screen in one pass: hero titles, the first section buttons
 * and their count, the hero spinner and the strip titles. It then opens a video by tapping its
 * title, goes back, and taps a section to check the title shown by the top activity.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.orange.labs.fr.vode.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/** The home shows the hero carousel and the category rows with their strips; a tap opens the sheet or the category. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    @Test
    public void homeShowsHeroAndRowsAndOpensWhatIsTapped() throws Exception {
        AppHost host = AppHost.launch();
        host.expect(() -> host.texts("button_section_home").contains("Séries"));
        // Compared as sets, so the order of the hero carousel's titles does not matter.
        assertEquals(new HashSet<>(Arrays.asList("L'Orage du siècle", "Le Phare", "Les Voisins du dessus")),
                new HashSet<>(host.texts("txt_title")));
        // Only the first two sections are pinned; any further ones are not checked.
        assertEquals(Arrays.asList("Tout le cinéma", "Séries"), host.texts("button_section_home").subList(0, 2));
        // The count has its own view, with a leading space.
        assertEquals(" (6)", host.texts("button_section_home_number").get(0));
        assertNull(host.screen(), host.find("loading")); // the hero's spinner goes once it has its pages
        assertTrue(host.texts("video_title").containsAll(Arrays.asList("La Dernière Course", "Marelle", "Le Phare")));

        host.tap("La Dernière Course");
        host.expect(() -> host.texts("video_title1").contains("La Dernière Course"));
        host.back();
        host.tap("Séries");
        AppCompatActivity main = (AppCompatActivity) host.top();
        // The action bar title joins the section name and its count. The top activity is cast only
        // to reach getSupportActionBar.
        host.expect(() -> "Séries (1)".equals(String.valueOf(main.getSupportActionBar().getTitle())));
    }
}
