/*
 * Holds a trailer's play id, terminal models and definition, read from JSON by parseTrailer. It
 * implements Serializable and keeps the models array both as a transient JSONArray and as its
 * text. getModels rebuilds the array from that text when the object field is empty.
 */
package com.orange.labs.fr.vode.vode.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trailer implements Serializable {

    private String articleId;
    private String playId;
    /**
     * Transient, so Java serialization skips it, and modelsString carries the same content.
     */
    private transient JSONArray models;
    private String modelsString;
    private String definition;
    private String playlistUrl;
    private String subtitles;
    private String languages;

    public Trailer() {

    }

    /**
     * articleId is set before any JSON read, so it survives a failure. A missing playId or models
     * key throws before the later fields are set, leaving them null. definition uses optString
     * with a null fallback, so its absence raises no exception.
     */
    public void parseTrailer(JSONObject jsonTrailer, String articleExtId) {
        try {
            this.articleId = articleExtId;
            this.playId = jsonTrailer.getString(TAG_TRAILER_PLAY_ID);
            this.models = jsonTrailer.getJSONArray(TAG_TRAILER_MODELS);
            this.modelsString = models.toString();
            this.definition = jsonTrailer.optString(TAG_TRAILER_DEFINITION, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getArticleId() {
        return this.articleId;
    }

    public String getPlayId() {
        return this.playId;
    }

    // models is transient, so rebuild it from its string form after deserialization
    public JSONArray getModels() {
        if (models == null && this.modelsString != null) {
            try {
                // If parsing fails, models stays null, so the next call tries again.
                models = new JSONArray(this.modelsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    public String getDefinition() {
        return this.definition;
    }

    public String getLanguages() {
        return this.languages;
    }

    public String getSubtitles() {
        return this.subtitles;
    }

    public String getPlaylistUrl() {
        return this.playlistUrl;
    }

    public static final String TAG_TRAILER_ID = "id";
    public static final String TAG_TRAILER_PLAY_ID = "playId";
    public static final String TAG_TRAILER_DEFINITION = "definition";
    public static final String TAG_TRAILER_MODELS = "terminalModels";
}
