package com.orange.labs.cast.network.cavium;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "player" commands of the TV stick. The text is a JSON object, so it can be wrapped
 * in the ORAMP envelope.
 */
public class CaviumCommandsBuilder {

    /**
     * @return {"command":"mute","class":"player","sequence":seq,"params":{"mute":0|1}}
     */
    public static String buildMute(long sequence, boolean mute) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("command", "mute");
            cmd.put("class", "player");
            cmd.put("sequence", sequence);
            cmd.put("params", new JSONObject().put("mute", mute ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd.toString();
    }
}
