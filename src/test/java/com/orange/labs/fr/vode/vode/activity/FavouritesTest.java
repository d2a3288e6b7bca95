/*
 * Exercises favourites from start to end. One video is bookmarked from its sheet after confirming
 * identity, and another is toggled on, off and on again through the two menu items. Both are then
 * deleted from the favourites list, one at a time. Each deletion takes the same steps: the first
 * delete tap enters delete mode, the checkbox marks a row, the second delete tap asks for
 * confirmation, and OK removes the row and shows a count toast.
 */
package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Add and remove favourites from the video sheet, the list, delete mode with its confirmation and toast. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest {

    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    @Test
    public void addRemoveListAndMultiDelete() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("list_home") != null && RightAccessManager.getInstance().isLogged()));
        host.tap("La Dernière Course");
        assertTrue(host.waitFor(() -> host.find("menu_favorite") != null));
        host.tap("menu_favorite");
        host.tap("Valider"); // confirm it's me, then the bookmark is set (the menu races the sheet's refresh here)
        assertTrue(host.screen(), host.waitFor(() -> ((MainActivity) host.top()).getCurrentArticle().getBookmarkId() != null));
        host.back();
        host.tap("Marelle");
        assertTrue(host.waitFor(() -> host.find("menu_favorite") != null));
        host.tap("menu_favorite");
        // menu_favorite and menu_favorite_set swap with each toggle, so these three taps leave the
        // second video bookmarked.
        assertTrue(host.waitFor(() -> host.find("menu_favorite_set") != null));
        host.tap("menu_favorite_set");
        assertTrue(host.waitFor(() -> host.find("menu_favorite") != null));
        host.tap("menu_favorite");
        assertTrue(host.waitFor(() -> host.find("menu_favorite_set") != null));

        tab(host, "Mes favoris");
        assertTrue(host.screen(), host.waitFor(() -> host.find("La Dernière Course") != null));
        assertNotNull(host.find("Marelle"));
        // Only one row has to carry the year and countries prefix; the rest of that text is not
        // checked.
        assertTrue(host.screen(), host.texts("video_extra_txt").stream().anyMatch(t -> t.startsWith("2013 | France, Belgique | ")));

        host.tap("button_delete");
        host.tap("video_checked");
        host.tap("button_delete");
        assertNotNull(host.screen(), host.find("Supprimer ce favori (1) ?"));
        host.tap("OK");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Marelle") == null));
        assertEquals("1 favori(s) supprimé(s)", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset(); // the last one: an empty list is no error
        host.tap("button_delete");
        host.tap("video_checked");
        host.tap("button_delete");
        host.tap("OK");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Vous n'avez aucun favori.") != null));
        // Toasts were reset before this last deletion, so matching the same text proves that a new
        // toast was shown and not the one from the previous deletion.
        assertEquals("1 favori(s) supprimé(s)", ShadowToast.getTextOfLatestToast());
    }
}
