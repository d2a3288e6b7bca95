/*
 * Covers what happens when the user backs out of the home screen after the TV application started
 * this app with goToPage. fromTvApp performs that start and the back press. installTvApp registers
 * the TV package on the shadow package manager so that the app sees it as installed. The first
 * test checks the download link when the package is absent, then the launch of its launcher
 * activity with the never-ask-again preference saved. The second checks that an installed package
 * without a launcher entry is not started, both when asked and on a later start.
 */
package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Started by the TV application, back on the home hands over to it: its download link when it is absent; when
 * present, the confirmation with "never ask again", then its launch.
 */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OtvpHandOffTest {

    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    private static AppHost fromTvApp() throws Exception {
        // The method and pageName extras mark the start as coming from the TV application, which
        // is the case this test is about.
        AppHost host = AppHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("method", "goToPage")
                .putExtra("pageName", "ALaUne"));
        assertTrue(host.waitFor(() -> host.find("list_home") != null));
        host.back();
        return host;
    }

    /** Installs the TV application, enabled, with no activity yet. */
    private static ShadowPackageManager installTvApp() {
        PackageInfo tvApp = new PackageInfo();
        tvApp.packageName = "com.orange.owtv";
        tvApp.applicationInfo = new ApplicationInfo();
        tvApp.applicationInfo.packageName = tvApp.packageName;
        tvApp.applicationInfo.enabled = true;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // No activity is added here, so a lookup for a launch entry finds nothing unless the test
        // registers one.
        pm.installPackage(tvApp);
        return pm;
    }

    @Test
    public void downloadLinkThenConfirmedLaunch() throws Exception {
        host = fromTvApp();
        assertTrue(host.screen(), host.find("Installer l'application TV ?") != null);
        host.tap("OK");
        assertEquals(RequestURLBuilder.OTVPLINK, host.external.get(host.external.size() - 1).getDataString());
        host.quit();

        ShadowPackageManager pm = installTvApp();
        ComponentName home = new ComponentName("com.orange.owtv", "com.orange.owtv.Home");
        // The package alone is not enough: an activity with a MAIN/LAUNCHER filter must be
        // registered for the hand-off to have something to start.
        pm.addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(home, launcher);

        host = fromTvApp();
        host.tap("chkbox_neverAgain");
        host.tap("OK");
        assertEquals(home, host.external.get(host.external.size() - 1).getComponent());
        // Ticking never ask again stores false under otvpAsk in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("otvpAsk", true));
    }

    @Test
    public void aTvAppWithoutLauncherEntryIsNotStarted() throws Exception {
        installTvApp();
        host = fromTvApp();
        host.tap("chkbox_neverAgain");
        host.tap("OK");
        assertTrue(host.external.isEmpty());
        host.quit();

        host = fromTvApp(); // never asked again: the home looks for the launch entry itself
        assertTrue(host.external.isEmpty());
    }
}
