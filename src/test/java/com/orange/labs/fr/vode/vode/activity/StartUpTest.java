package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertTrue;

import com.orange.labs.fr.vode.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;

/** The launcher's start goes Entry -> Splash (config, network info, preview universe) -> Main with the home. */
@RunWith(StandInRunner.class)
public class StartUpTest {

    @Test
    public void launcherStartEndsOnTheHome() throws Exception {
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.find("list_home") != null
                && host.find("L'Orage du siècle") != null));
        host.quit();
    }
}
