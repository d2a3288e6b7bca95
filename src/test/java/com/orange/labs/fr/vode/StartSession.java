package com.orange.labs.fr.vode;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start command's session (README): launches the app under Robolectric with the stand-ins, then reads commands
 * from standard input and, after each, prints the screen and writes target/screens/NN.png. Commands: tap ID|TEXT,
 * type ID TEXT, enter ID (the keyboard's action key), back, drawer, menu, cast (the toolbar's cast button), wait,
 * quit. A tap while a first-time tip is shown dismisses the tip.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSession {

    @Test
    public void session() throws Exception {
        AppHost host = AppHost.launch();
        new File("target/screens").mkdirs();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        int n = 0;
        String line = "";
        do {
            String[] cmd = line.trim().split(" ", 3);
            switch (cmd[0]) {
                case "":
                case "wait":
                    host.settle(1500);
                    break;
                case "tap":
                    if (dismissedTip(host)) {
                        System.out.println("(the touch dismissed the tip shown over the screen)");
                    } else if (!host.tap(line.trim().substring(4))) {
                        System.out.println("no such view: " + line.trim().substring(4));
                    }
                    break;
                case "type":
                    View field = host.find(cmd[1]);
                    if (field instanceof EditText) {
                        ((EditText) field).setText(cmd.length > 2 ? cmd[2] : "");
                        host.settle(800);
                    } else {
                        System.out.println("no such field: " + cmd[1]);
                    }
                    break;
                case "enter":
                    if (!host.enter(cmd.length > 1 ? cmd[1] : "")) {
                        System.out.println("no such field: " + (cmd.length > 1 ? cmd[1] : ""));
                    }
                    break;
                case "back":
                    host.back();
                    break;
                case "drawer":
                    View drawer = host.find("drawer_layout");
                    if (drawer instanceof DrawerLayout) {
                        ((DrawerLayout) drawer).openDrawer(GravityCompat.START);
                        host.settle(800);
                    }
                    break;
                case "cast":
                    if (dismissedTip(host)) {
                        System.out.println("(the touch dismissed the tip shown over the screen)");
                    } else if (host.waitFor(() -> castButton(host) != null)) {
                        host.tap(castButton(host));
                    } else {
                        System.out.println("no cast button shown");
                    }
                    break;
                case "menu":
                    for (View v : host.visibleViews()) {
                        if (v instanceof Toolbar) {
                            ((Toolbar) v).showOverflowMenu();
                        }
                    }
                    host.settle(800);
                    break;
                default:
                    System.out.println(
                            "commands: tap ID|TEXT, type ID TEXT, enter ID, back, drawer, menu, cast, wait, quit");
            }
            String png = String.format("target/screens/%02d.png", n++);
            host.shot(png);
            System.out.print(host.screen());
            System.out.println("(" + png + ")\n> ");
            System.out.flush();
        } while ((line = in.readLine()) != null && !line.trim().equals("quit") && host.top() != null);
    }

    /** The cast button shown on the screen (the cast menu item's action view), or null. */
    private static View castButton(AppHost host) {
        for (View v : host.visibleViews()) {
            if (v instanceof MediaRouteButton) {
                return v;
            }
        }
        return null;
    }

    /** A first-time tip (ShowcaseView) over the screen takes the next touch and hides, as on a device. */
    private static boolean dismissedTip(AppHost host) {
        for (View v : host.visibleViews()) {
            if (v instanceof ShowcaseView && ((ShowcaseView) v).isShowing()) {
                ((ShowcaseView) v).hide();
                host.settle(800);
                return true;
            }
        }
        return false;
    }
}
