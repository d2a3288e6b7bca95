/*
 * Walks the login flows through the UI. It starts from the household account the app logs in with
 * at start, then logs out and logs in again, first from the account tab and then from the
 * favourites tab. The static helpers type, tab and text are reused by other tests in this package
 * to fill a field, open a drawer entry and read a label. Each error dialog must be dismissed with
 * OK before the fields can be typed into again, which sets the order of the steps.
 */
package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.orange.labs.fr.vode.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Implicit login at start, confirm identity, explicit login from the account tab and the favourites dialog. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    /**
     * Sets the text directly on the EditText found by that id; the cast fails if the view is of
     * another kind.
     */
    static void type(AppHost host, String id, String text) {
        ((EditText) host.find(id)).setText(text);
    }

    static void tab(AppHost host, String name) {
        ((DrawerLayout) host.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        host.settle(800);
        host.tap(name);
    }

    static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void implicitThenExplicitLogins() throws Exception {
        host = AppHost.launch();
        // collective implicit login on Wi-Fi: the household's account, then "confirm it's me" before my videos
        assertTrue(host.screen(), host.waitFor(() -> host.find("list_home") != null));
        host.tap("menu_account");
        assertEquals("Identifié par e-mail : alice.martin@home.example", text(host, "txt_login"));
        host.tap("bt_change_account");
        tab(host, "Mes vidéos");
        assertEquals("Identifié par e-mail : alice.martin@home.example", text(host, "txt_welcome_user"));
        host.tap("btn_ok");
        assertTrue(host.screen(), host.waitFor(() -> host.find("list_my_rents") != null || host.find("novideos") != null));

        // account tab: log out, then an empty field, a bad password, an e-mail and its password
        tab(host, "Mon compte");
        host.tap("Se déconnecter");
        // Validating with both fields blank is rejected by the form itself, with the message
        // asking for identifier and password.
        host.tap("Valider");
        assertNotNull(host.find("Saisissez votre identifiant et votre mot de passe."));
        host.tap("OK");
        type(host, "txt_dialog_connexion_email", "carol.petit@away.example");
        type(host, "txt_dialog_connexion_password", "nope");
        host.tap("Valider");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Identifiant ou mot de passe incorrect.") != null));
        host.tap("OK");
        // Only the password is typed again, because the e-mail field keeps its value after the
        // error dialog.
        type(host, "txt_dialog_connexion_password", "carol-pw3");
        host.tap("Valider");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Identifié par e-mail : carol.petit@away.example") != null));

        // favourites when not logged: the login dialog, with a mobile number
        host.tap("Se déconnecter");
        tab(host, "Mes favoris");
        // A bare digit string is taken as a mobile number, and the account tab then reports
        // identification by mobile number.
        type(host, "txt_dialog_connexion_email", "33611223344");
        type(host, "txt_dialog_connexion_password", "bob-pw2");
        host.tap("Valider");
        assertTrue(host.screen(), host.waitFor(() -> host.find("list_videos_favoris") != null || host.find("favorites_noresult") != null));
        tab(host, "Mon compte");
        assertNotNull(host.screen(), host.find("Identifié par numéro mobile : 33611223344"));
        host.tap("Se déconnecter");
    }
}
