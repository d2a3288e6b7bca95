package com.orange.labs.cast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An audio, text or video track of a media. The receiver sends the tracks of a media as an object
 * holding one array per kind: {"audio":[{"id":1,"language":"fre","name":"VF"}],"text":[..],"video":[..]}.
 */
public class MediaTrack {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private final long mId;
    private final int mType;
    private final String mLanguage;
    private final String mName;

    public MediaTrack(long id, int type, String language, String name) {
        mId = id;
        mType = type;
        mLanguage = language;
        mName = name;
    }

    public static List<MediaTrack> fromJSON(JSONObject tracks) throws JSONException {
        List<MediaTrack> list = new ArrayList<>();
        Iterator<String> kinds = tracks.keys();
        while (kinds.hasNext()) {
            String kind = kinds.next();
            int type = kind.equals("audio") ? TYPE_AUDIO : kind.equals("text") ? TYPE_TEXT
                    : kind.equals("video") ? TYPE_VIDEO : TYPE_UNKNOWN;
            JSONArray array = tracks.getJSONArray(kind);
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                list.add(new MediaTrack(track.getLong("id"), type, track.optString("language", "und"),
                        track.optString("name", null)));
            }
        }
        return list;
    }

    public long getId() {
        return mId;
    }

    /**
     * {@link #TYPE_AUDIO}, {@link #TYPE_TEXT}, {@link #TYPE_VIDEO} or {@link #TYPE_UNKNOWN}.
     */
    public int getType() {
        return mType;
    }

    /**
     * ISO 639-2 code, such as "fre", or "und" when unknown.
     */
    public String getLanguage() {
        return mLanguage;
    }

    public String getName() {
        return mName;
    }
}
