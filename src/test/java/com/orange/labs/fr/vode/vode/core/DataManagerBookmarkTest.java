/*
 * Checks that an article detail refresh keeps the bookmark id held locally. The test launches the
 * app so v-course is cached, then writes "B7" into its bookmarkId column in the data source. It
 * requests the details of v-course and polls until the callback has delivered an article, whose
 * bookmark id must still be "B7".
 */
package com.orange.labs.fr.vode.vode.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A video sheet's detail refresh from the back end keeps the bookmark id the article holds locally. */
@RunWith(StandInRunner.class)
public class DataManagerBookmarkTest {

    @Test
    public void detailRefreshKeepsTheLocalBookmarkId() throws Exception {
        AppHost host = AppHost.launch();
        // The cached row must exist after launch; its catalog id selects the row to update next.
        Article local = DataManager.getInstance().getArticleByExtIdAndCatalogId("v-course", "2424VIDEO");
        assertNotNull(local);
        // stored as adding a bookmark stores it
        VODEWDataSource.getInstance(RuntimeEnvironment.getApplication()).updateArticleByStrField("v-course",
                local.getCatalogId(), "B7", "bookmarkId");
        // Hands the callback's article to the polling check, whatever thread the callback runs on.
        AtomicReference<Article> refreshed = new AtomicReference<>();
        DataManager.getInstance().getArticleDetails(RuntimeEnvironment.getApplication(), "v-course", "VIDEO", "vod",
                new DataManager.UpdateArticleDetailsDataInterface() {
                    @Override
                    public void onArticleDetailsComplete(Article article) {
                        refreshed.set(article);
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
        assertTrue(host.waitFor(() -> refreshed.get() != null));
        assertEquals("B7", refreshed.get().getBookmarkId());
        host.quit();
    }
}
