/*
 * Parses one video master from a JSON object. Its descriptive fields are kept as strings, and the
 * subtitles, languages and commercialization arrays stay in JSON text form. parseMaster fills the
 * fields and then calls parseCommercializations, which turns the stored array text into
 * Commercialization objects. The type-based lookups and the accessibility checks read those
 * objects or re-parse the stored text on each call.
 */
package com.orange.labs.fr.vode.vode.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Master implements Serializable {

    private String id;
    private String definition;
    private String ratio;
    private String terminalModels;
    private String subtitles;
    private String languages;
    private String videoLanguageVersion;
    private String commercialization;
    /**
     * Filled only by parseCommercializations and never cleared, so each call appends its entries
     * after any already present.
     */
    List<Commercialization> commercializations = new ArrayList<Commercialization>();

    public Master() {

    }

    /**
     * Every key is read with getString or getJSONArray, which throw when the key is absent. The
     * catch then leaves the fields assigned before the failing key and skips
     * parseCommercializations. A null argument leaves the object unchanged.
     */
    public void parseMaster(JSONObject jsonmaster) {

        if (jsonmaster != null) {
            try {
                this.id = jsonmaster.getString(TAG_ID);
                this.definition = jsonmaster.getString(TAG_DEFINITION);
                this.ratio = jsonmaster.getString(TAG_ASPECT_RATIO);
                this.terminalModels = jsonmaster.getString(TAG_TERMINAL);
                this.subtitles = jsonmaster.getString(TAG_SUBTITLES);
                this.languages = jsonmaster.getString(TAG_LANGUAGES);
                this.videoLanguageVersion = jsonmaster
                        .getString(TAG_LANGUAGES_VERSION);
                // The array is stored back as text in a String field, and parseCommercializations
                // re-reads it from there, which is why it must run after this assignment.
                this.commercialization = jsonmaster.getJSONArray(
                        TAG_COMMERCIALIZATION).toString();
                parseCommercializations();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * If an element fails to parse, the loop stops at that element, and entries added before it
     * stay in the list.
     */
    public void parseCommercializations() {
        try {
            JSONArray commArray = new JSONArray(commercialization);
            for (int i = 0; i < commArray.length(); i++) {
                Commercialization comm = new Commercialization();
                comm.parseCommercialization(commArray.getJSONObject(i));
                commercializations.add(comm);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the id of the first commercialization whose type matches ignoring case, or null when
     * none matches or the list is empty.
     */
    public String getCommercializationId(String type) {
        if (commercializations.size() > 0) {
            for (Commercialization c : commercializations) {
                if (c.getType().equalsIgnoreCase(type)) {
                    return c.getId();
                }
            }
        }
        return null;
    }

    /**
     * Only the first commercialization is consulted, so the result depends on the order of the
     * JSON array.
     */
    public String getCommercializationCatalog() {
        if (commercializations.size() > 0) {
            return commercializations.get(0).getCatalogID();
        }
        return null;

    }

    public String getCommercializationType() {
        if (commercializations.size() > 0) {
            return commercializations.get(0).getType();
        }
        return null;

    }

    /**
     * For example, getPrice(true, "x") returns the promo price of the first entry whose type
     * equals "x" ignoring case, and getPrice(false, "x") returns its regular price.
     */
    public String getPrice(boolean promo, String type) {
        if (commercializations.size() > 0) {
            for (Commercialization c : commercializations) {
                if (c.getType().equalsIgnoreCase(type)) {
                    return promo ? c.getPromoprice() : c.getPrice();
                }
            }
        }
        return null;

    }

    // check if this movie is eligible for Audio Description
    public boolean hasAudioDescription() {
        // Parses the languages text on every call. If an earlier entry lacks a "language" key, the
        // exception ends the scan and the method returns false even when a later entry would
        // match.
        try {
            JSONArray langsArray = new JSONArray(languages);
            for (int i = 0; i < langsArray.length(); i++) {
                JSONObject o = (JSONObject) langsArray.get(i);
                if (o.getString("language").equalsIgnoreCase("qad"))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    // check if this movie is eligible for Hearing Impaired
    public boolean hasHearingImpaired() {
        // getBoolean throws for an entry without the key, which ends the scan, so the method then
        // returns false regardless of later entries.
        try {
            JSONArray subsArray = new JSONArray(subtitles);
            for (int i = 0; i < subsArray.length(); i++) {
                JSONObject o = (JSONObject) subsArray.get(i);
                if (o.getBoolean("hearingImpaired")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getTerminalModels() {
        return terminalModels;
    }

    public void setTerminalModels(String terminalModels) {
        this.terminalModels = terminalModels;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getVideoLanguageVersion() {
        return videoLanguageVersion;
    }

    public void setVideoLanguageVersion(String videoLanguageVersion) {
        this.videoLanguageVersion = videoLanguageVersion;
    }

    /**
     * Keys read by parseMaster. TAG_AUDIO_DESCRIPTION, TAG_HEARING_IMPAIRED and TAG_LANGUAGE match
     * the literals used in the accessibility checks.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_DEFINITION = "definition";
    public static final String TAG_ASPECT_RATIO = "aspectRatio";
    public static final String TAG_TERMINAL = "terminalModels";
    public static final String TAG_SUBTITLES = "subtitles";
    public static final String TAG_LANGUAGES = "languages";
    public static final String TAG_LANGUAGES_VERSION = "videoLanguageVersion";
    public static final String TAG_COMMERCIALIZATION = "commercializations";
    public static final String TAG_AUDIO_DESCRIPTION = "qad";
    public static final String TAG_HEARING_IMPAIRED = "hearingImpaired";
    public static final String TAG_LANGUAGE = "language";
}
