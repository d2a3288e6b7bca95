/*
 * Opens search from the menu and covers three cases. Typing gives one suggestion. Submitting gives
 * three strips, and one of them opens its full list. A query with no match shows the no-result
 * text.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.orange.labs.fr.vode.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Suggestions while typing, results in three strips, a strip's full list, and the no-result view. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Test
    public void searchSuggestsShowsStripsFullListAndNoResult() throws Exception {
        AppHost host = AppHost.launch();
        host.expect(() -> host.find("menu_search") != null);
        host.tap("menu_search");
        AutoCompleteTextView field = (AutoCompleteTextView) host.find("searchEditText");
        // Three letters give exactly one suggestion, Horizon.
        field.setText("hor");
        // the field's suggestion list is the back end's completion of what is typed
        host.expect(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1);
        assertEquals("Horizon", field.getAdapter().getItem(0));

        // setText replaces the field's content, so the query sent is just "o".
        field.setText("o");
        host.enter("searchEditText");
        host.expect(() -> host.texts("button_section_home").size() == 3);
        // Each strip label is an offer name followed by its count in brackets.
        assertEquals(Arrays.asList("Location 24 h (7)", "Pass vidéo (2)", "Achat (1)"), host.texts("button_section_home"));
        assertTrue(host.texts("video_title").containsAll(Arrays.asList("Le Phare", "Océans profonds", "Horizon")));
        host.tap("category_lineSVOD");
        // The full list holds exactly two titles, the same number as the Pass vidéo count of 2.
        host.expect(() -> host.texts("video_title1").equals(Arrays.asList("Océans profonds", "Sommets")));

        host.back();
        host.tap("menu_search");
        ((AutoCompleteTextView) host.find("searchEditText")).setText("zzz");
        host.enter("searchEditText");
        // Passes once a view with this text is found.
        host.expect(() -> host.find("Aucun résultat") != null);
    }
}
