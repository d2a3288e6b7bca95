/*
 * Stores five articles in one category through parseArticle, with the data source passed in. Their
 * catalogue windows are set relative to now, and production years, prices and pertinence differ.
 * Each sort filter must return only the three articles whose window covers now, in its own order.
 * deleteForbiddenArticles must remove the other two and keep the rest.
 */
package com.orange.labs.fr.vode.vode.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The catalogue window and the sort orders of a category's articles, as the data source reads them back. */
@RunWith(RobolectricTestRunner.class)
public class VODEWDataSourceTest {

    /**
     * One day in milliseconds; the long literal keeps the product from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private VODEWDataSource mSource;
    private final Category mCategory = new Category("Rules", "Rules", "rules-cat");

    /**
     * The window runs from now + startDays to now + endDays. This overload takes the data source
     * among its arguments and stores the article under the category's ext id.
     */
    private void store(String id, String title, String year, String price, int pertinence, long startDays, long endDays)
            throws Exception {
        long now = System.currentTimeMillis();
        Article.parseArticle(new JSONObject().put("id", id).put("type", "VIDEO").put("title", title)
                        .put("productionDate", year).put("minimalPrice", price).put("pertinence", pertinence)
                        .put("catalogStartDate", now + startDays * DAY).put("catalogEndDate", now + endDays * DAY),
                mCategory.getExtId(), "vod", null, 0, mSource, 1, "COVER", 0, pertinence);
    }

    @Before
    public void storeArticles() throws Exception {
        mSource = VODEWDataSource.getInstance(RuntimeEnvironment.getApplication());
        // Open now: Bravo (-1..1), Alpha (-30..30), Charlie (-1..365). Delta ended yesterday and
        // Echo starts tomorrow.
        store("r-bravo", "Bravo", "2010", "4.99", 2, -1, 1);
        store("r-alpha", "Alpha", "2015", "1.99", 3, -30, 30);
        store("r-charlie", "Charlie", "2012", "2.99", 1, -1, 365);
        store("r-ended", "Delta", "2016", "0.99", 0, -30, -1);
        store("r-coming", "Echo", "2017", "0.99", 4, 1, 30);
    }

    private List<String> titles(int filter) {
        List<String> titles = new ArrayList<>();
        for (Article a : mSource.getAllArticlesFromCategory(mCategory, filter)) {
            titles.add(a.getTitle());
        }
        return titles;
    }

    @Test
    public void eachOrderLeavesOutWhatIsOutsideTheWindow() {
        // Pertinence 1, 2, 3 gives Charlie, Bravo, Alpha. Recent follows production year 2015,
        // 2012, 2010. Price follows 1.99, 2.99, 4.99 ascending. The last two sort by title.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(VODEWDataSource.FILTER_PERTINENCE));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles(VODEWDataSource.FILTER_RECENT));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles(VODEWDataSource.FILTER_PRICE));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(VODEWDataSource.FILTER_AZ));
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(VODEWDataSource.FILTER_ZA));
    }

    @Test
    public void articlesOutsideTheWindowAreDeleted() {
        mSource.deleteForbiddenArticles();
        // Both out-of-window articles are gone, while an in-window one is still found under
        // 2424VIDEO.
        assertEquals(null, mSource.getArticle("r-ended", "2424VIDEO"));
        assertEquals(null, mSource.getArticle("r-coming", "2424VIDEO"));
        assertEquals("Bravo", mSource.getArticle("r-bravo", "2424VIDEO").getTitle());
    }
}
