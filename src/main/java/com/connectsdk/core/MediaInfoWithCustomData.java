package com.connectsdk.core;

import org.json.JSONObject;

import java.util.List;

/**
 * Media info that also carries the article's custom data (kept by the receiver and read back
 * for "play on the phone") and the custom data sent with the load request only (the session
 * cookie).
 */
public class MediaInfoWithCustomData extends MediaInfo {

    private JSONObject customData;
    private JSONObject customDataForLoad;

    public MediaInfoWithCustomData(String url, String mimeType, String title, String description, List<ImageInfo> allImages) {
        super(url, mimeType, title, description, allImages);
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public JSONObject getCustomDataForLoad() {
        return customDataForLoad;
    }

    public void setCustomDataForLoad(JSONObject customDataForLoad) {
        this.customDataForLoad = customDataForLoad;
    }
}
