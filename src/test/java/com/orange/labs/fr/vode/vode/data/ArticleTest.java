/*
 * Parses articles and masters from JSON written with single quotes, which org.json accepts, and
 * checks what their getters read. The checks cover per-definition prices, promotional prices,
 * terminal flags, languages, subtitles, commercializations, and defaults when fields are missing.
 * master() builds one master of a given definition with a fixed aspect ratio, languages and
 * subtitle. parse() passes only the JSON, with null or 0 for the other arguments.
 */
package com.orange.labs.fr.vode.vode.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Article, master and commercialization parsing, and the prices read from them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Each master carries a hearing-impaired fra subtitle and the languages fra and qad.
     * masterReadsLanguagesSubtitlesAndCommercializations checks the audio-description and
     * hearing-impaired flags against these.
     */
    private static String master(String definition, String terminals, String commercializations) {
        return "{'id':'m-" + definition + "','definition':'" + definition + "','aspectRatio':'16/9','videoLanguageVersion':'VF',"
                + "'terminalModels':[" + terminals + "],'subtitles':[{'language':'fra','hearingImpaired':true}],"
                + "'languages':[{'language':'fra'},{'language':'qad'}],'commercializations':[" + commercializations + "]}";
    }

    private static Article parse(String json) throws Exception {
        // Only the JSON drives the result; the category, source and other context arguments are
        // null or 0.
        return Article.parseArticle(new JSONObject(json), null, null, null, 0, null);
    }

    @Test
    public void pricesComeFromTheTvodCommercializationOfEachDefinition() throws Exception {
        // The SD price comes from its TVOD entry (3.99, promo 2.99), not the PASS one. The HD TVOD
        // names its catalog as a plain catalogId and has no promo, so its promo reads "0".
        Article a = parse("{'id':'a1','type':'VIDEO','title':'T','minimalPrice':'2.99','masters':["
                + master("SD", "'SMARTPHONE_ANDROID','TABLET_ANDROID'",
                        "{'id':'c1','type':'PASS','catalog':{'id':'SVODLBPLAY'}},"
                        + "{'id':'c2','type':'TVOD','catalog':{'id':'2424VIDEO'},'price':'3.99','promotionalPrice':'2.99'}") + ","
                + master("HD", "'STB','DONGLE_CAVIUMOTT'", "{'id':'c3','type':'TVOD','catalogId':'2424VIDEO','price':'4.99'}") + "]}");
        assertEquals("3.99", a.getPriceSD());
        assertEquals("2.99", a.getPromoPriceSD());
        assertEquals("4.99", a.getPriceHD());
        assertEquals("0", a.getPromoPriceHD());
        assertEquals("2.99", a.getMinimalPrice());
        // Terminal models map to flags: SMARTPHONE_ANDROID to smart, TABLET_ANDROID to tab, STB to
        // TV, and DONGLE_CAVIUMOTT to cleTV.
        assertTrue(a.isSmartSD() && a.isTabSD() && !a.isTvSD());
        assertTrue(a.isTvHD() && a.isCleTVHD() && !a.isSmartHD());
    }

    @Test
    public void masterReadsLanguagesSubtitlesAndCommercializations() throws Exception {
        Master m = new Master();
        m.parseMaster(new JSONObject(master("HD", "'STB'", "{'id':'p1','type':'PASS','catalog':{'id':'SVODLBPLAY'}}")));
        assertTrue(m.hasAudioDescription());
        assertTrue(m.hasHearingImpaired());
        // The type lookup ignores case: "pass" finds the PASS entry. A PASS has no price, so
        // getPrice gives null.
        assertEquals("p1", m.getCommercializationId("pass"));
        assertNull(m.getCommercializationId("TVOD"));
        assertEquals("SVODLBPLAY", m.getCommercializationCatalog());
        assertNull(m.getPrice(false, "PASS"));
    }

    @Test
    public void articleFieldsAndDefaults() throws Exception {
        Article a = parse("{'id':'e1','type':'VIDEO','title':'T','productionCountries':['FR','BE'],"
                + "'directors':[{'firstName':'Anne','lastName':'Morel'},{'firstName':'Lina','lastName':'Roux'}],"
                + "'episodeInfo':{'season':{'id':'s1','episodeNumber':'2'}},'catalogStartDate':1000,'catalogEndDate':2000}");
        // Lists are joined with ", ", and each director's first and last names are joined with a
        // space.
        assertEquals("FR, BE", a.getProductionCountries());
        assertEquals("Anne Morel, Lina Roux", a.getDirectors());
        assertEquals("s1", a.getSeasonId());
        assertEquals(2000L, a.getCatalogEndDate());
        // With no catalog, the parent catalog is 2424VIDEO. With no masters, prices read "0" and
        // no terminal flag is set.
        assertEquals("2424VIDEO", a.getParentCatalogId());
        assertEquals("0", a.getPriceSD());
        assertFalse(a.isSmartSD());
        // Without an id, parseArticle returns null.
        assertNull("an article needs its id", parse("{'type':'VIDEO','title':'T'}"));
    }
}
