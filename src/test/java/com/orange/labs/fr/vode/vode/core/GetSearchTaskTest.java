/*
 * Checks how DataManager.getSearchResults sorts a search answer into three lists. Before each
 * test, a local HttpServer on a free port answers every path with mAnswer, and
 * RequestURLBuilder.BASE is pointed at it. search() sets the body, starts the search and polls the
 * main looper until a callback adds something. What it adds is either the three lists as
 * comma-joined ids or the single error mode. After each test, BASE is restored and the server is
 * stopped.
 */
package com.orange.labs.fr.vode.vode.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Search results go to a bucket by the catalog of their group; a result of another catalog is dropped. */
@RunWith(RobolectricTestRunner.class)
public class GetSearchTaskTest {

    /**
     * The server, BASE's earlier value, and the body served. mAnswer is read on each request, so
     * it must be set before the search starts.
     */
    private HttpServer mServer;
    private String mBase;
    private String mAnswer;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when BASE is built.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            // Every request, whatever its path or query, gets status 200 and the current mAnswer.
            byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        mServer.start();
        // BASE is a static field, so its value is kept here and put back in stop() for tests that
        // follow.
        mBase = RequestURLBuilder.BASE;
        RequestURLBuilder.BASE = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stop() {
        RequestURLBuilder.BASE = mBase;
        mServer.stop(0);
    }

    /**
     * Builds one response group. A null results omits the key entirely: group("ESTTVQW", null)
     * gives {"catalog":{"id":"ESTTVQW"}}.
     */
    private static String group(String catalog, String results) {
        return "{\"catalog\":{\"id\":\"" + catalog + "\"}" + (results == null ? "" : ",\"results\":[" + results + "]") + "}";
    }

    /**
     * The title repeats the id. The article's own catalog is set apart from its group's, so a
     * mismatch can be built.
     */
    private static String article(String id, String catalog) {
        return "{\"id\":\"" + id + "\",\"type\":\"VIDEO\",\"title\":\"" + id + "\",\"catalog\":{\"id\":\"" + catalog + "\"}}";
    }

    /** Runs a search as the toolbar does and returns the three buckets (24, achat, svod), or the error's mode. */
    private List<Object> search(String answer) throws Exception {
        mAnswer = answer;
        List<Object> out = new ArrayList<>();
        DataManager.getInstance().getSearchResults(RuntimeEnvironment.getApplication(), "q", new DataManager.UpdateArticlesSearchDataInterface() {
            @Override
            public void onGetSearchArticles(List<Article> tele24, List<Article> est, List<Article> svod, String key) {
                out.add(ids(tele24));
                out.add(ids(est));
                out.add(ids(svod));
            }

            @Override
            public void onSearchError(String query, int mode) {
                out.add(mode);
            }
        });
        // Waits up to 10 s. idle() runs callbacks posted to the main looper, and the sleep gives
        // the background request time. On timeout the list stays empty and the test's get(0)
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return out;
    }

    /**
     * Joins ext ids with commas and gives "" for an empty list.
     */
    private static String ids(List<Article> articles) {
        StringBuilder sb = new StringBuilder();
        for (Article a : articles) {
            sb.append(sb.length() == 0 ? "" : ",").append(a.getExtId());
        }
        return sb.toString();
    }

    @Test
    public void resultsAreBucketedByTheirGroupsCatalog() throws Exception {
        // The groups come as 2424VIDEO, SVODLBPLAY, ESTTVQW, yet the buckets come back as 24,
        // achat, svod. x1 sits in the 2424VIDEO group but names ESTTVQW, and it shows up in no
        // bucket.
        List<Object> buckets = search("{\"response\":[" + group("2424VIDEO", article("t1", "2424VIDEO") + "," + article("x1", "ESTTVQW"))
                + "," + group("SVODLBPLAY", article("s1", "SVODLBPLAY")) + "," + group("ESTTVQW", article("e1", "ESTTVQW") + ","
                + article("e2", "ESTTVQW")) + "]}");
        assertEquals("t1", buckets.get(0));
        assertEquals("e1,e2", buckets.get(1));
        assertEquals("s1", buckets.get(2));
    }

    @Test
    public void aGroupWithoutResultsFailsTheWholeSearch() throws Exception {
        List<Object> answer = search("{\"response\":[" + group("2424VIDEO", article("t1", "2424VIDEO")) + "," + group("ESTTVQW", null) + "]}");
        // One group without results yields only error mode 1, with no partial lists, even though
        // the other group is valid.
        assertEquals(1, answer.size());
        assertEquals(1, answer.get(0));
    }

    @Test
    public void anAnswerWithoutGroupsIsAnError() throws Exception {
        // An answer with no response array also gives mode 1 and nothing else.
        List<Object> answer = search("{}");
        assertEquals(1, answer.size());
        assertEquals(1, answer.get(0));
    }
}
