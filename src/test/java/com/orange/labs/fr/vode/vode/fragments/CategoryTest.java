/*
 * Walks from the home into "Tout le cinéma" and checks its subcategory buttons, Action and
 * Comédie, which the sort_spinner also offers. Selecting Comédie shows its grid, and the action
 * bar counts three films. The spinner found afterwards then sorts that grid; the test checks the
 * order after Z to A, price and recent. Each step waits through host.expect, which takes a
 * condition to wait on.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

import com.orange.labs.fr.vode.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** "tout le cinéma" lists its subcategories and offers them as genres; a genre shows its grid, which sorts. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryTest {

    @Test
    public void genresLeadToASortableGrid() throws Exception {
        AppHost host = AppHost.launch();
        host.expect(() -> host.find("Tout le cinéma") != null);
        host.tap("Tout le cinéma");
        // The subcategory buttons must be exactly these two, in this order.
        host.expect(() -> host.texts("button_section_home").equals(Arrays.asList("Action", "Comédie")));
        Spinner genres = (Spinner) host.find("sort_spinner");
        assertEquals("Comédie", String.valueOf(genres.getAdapter().getItem(2)));

        genres.setSelection(2);
        AppCompatActivity main = (AppCompatActivity) host.top();
        // The genre's grid must settle at three titles before the title count is read.
        host.expect(() -> grid(host).size() == 3);
        // the withdrawn film is out of its catalogue window
        assertEquals("Comédie (3)", String.valueOf(main.getSupportActionBar().getTitle()));
        // Looked up again after the genre choice, since the spinner in place now holds the sort
        // options.
        Spinner sort = (Spinner) host.find("sort_spinner");
        sort.setSelection(5); // "De Z à A", after the label
        host.expect(() -> grid(host).equals(Arrays.asList("Marelle", "Les Voisins du dessus", "Le Bal des pompiers")));
        sort.setSelection(3); // "Prix"
        // By price the order matches Z to A for these three films.
        host.expect(() -> grid(host).equals(Arrays.asList("Marelle", "Les Voisins du dessus", "Le Bal des pompiers")));
        sort.setSelection(2); // "Plus récents"
        host.expect(() -> grid(host).equals(Arrays.asList("Le Bal des pompiers", "Les Voisins du dessus", "Marelle")));
    }

    /**
     * The titles of all video_title views, in the order the host returns them.
     */
    private static List<String> grid(AppHost host) {
        return host.texts("video_title");
    }
}
