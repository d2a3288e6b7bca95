/*
 * Builds the JSON command strings sent to a remote media receiver. Each media builder puts its
 * parameters in a map and passes them, with a command type, to buildRampMessage. That method
 * stamps a cmd_id from the current time in milliseconds and serializes the result.
 * buildCaviumMessage parses such a message string, wraps it with an SDK namespace and sender id,
 * and embeds it as a quoted string inside a sendMessageToBrowser command with the caller's
 * sequence number. All methods are static and share no state.
 */
package com.orange.labs.cast.network.oramp;

import com.orange.labs.cast.MediaInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrampCommandsBuilder {

    /**
     * Build the given message with the addition of some missing OrangeTvRampSDK params.
     */
    public static String buildCaviumMessage(long sequence, String rampMessage, String sdkNamespace, String sdkSenderID) {
        JSONObject commandData = new JSONObject();
        try {
            commandData.put("namespace", sdkNamespace);
            commandData.put("sender_id", sdkSenderID);
            // Parsing the message back into an object nests it as JSON, and any input that is not
            // a JSON object throws here.
            commandData.put("data", new JSONObject(rampMessage));
        } catch (JSONException e) {
            // On a parse failure the caller gets an empty string instead of a command.
            return "";
        }

        // The payload travels as a JSON string value, so it is quoted. The replaces then strip the
        // backslashes that escaping puts before slashes, turning both \\/ and \/ back into a plain
        // /.
        String quotedMessage = JSONObject.quote(commandData.toString())
                .replace("\\\\/", "/").replace("\\/", "/");

        StringBuilder cmd = new StringBuilder();
        cmd.append("{ \"command\" : \"sendMessageToBrowser\"");
        cmd.append(", \"class\" : \"comms\"");
        cmd.append(", \"sequence\" : " + sequence);
        cmd.append(", \"params\" : { \"message\" : " + quotedMessage + " } } ");

        return cmd.toString();
    }

    private static String buildRampMessage(RampCommands type, Map<String, Object> parameters) {
        JSONObject jsonRampMsg = new JSONObject();
        try {
            jsonRampMsg.put("cmd_id", System.currentTimeMillis());
            jsonRampMsg.put("type", type.name());

            if (parameters != null) {
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // Later puts overwrite earlier keys, so a parameter named cmd_id or type would
                    // replace the stamped values.
                    jsonRampMsg.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRampMsg.toString();
    }

    public static String buildLoadMessage(MediaInfo mediaInfo, boolean autoplay,
                                          long playPositionMs, JSONObject customData) {
        Map<String, Object> params = new HashMap();
        params.put("src", mediaInfo.getContentId());
        params.put("autoplay", autoplay);
        // Milliseconds become fractional seconds, e.g. 90500 ms is sent as 90.5.
        params.put("play_position", playPositionMs / 1000.);
        params.put("content_info", mediaInfo.buildContentInfoJSON());
        if (customData != null)
            params.put("custom_data", customData);
        return buildRampMessage(RampCommands.LOAD, params);
    }

    public static String buildPlayMessage() {
        return buildRampMessage(RampCommands.PLAY, null);
    }

    public static String buildPauseMessage() {
        // A pause is sent as a STOP-type message, while buildStopMessage below sends CLOSE.
        return buildRampMessage(RampCommands.STOP, null);
    }

    public static String buildStopMessage() {
        return buildRampMessage(RampCommands.CLOSE, null);
    }

    public static String buildInfoMessage() {
        return buildRampMessage(RampCommands.INFO, null);
    }

    public static String buildSeekMessage(long seekPosition) {
        Map<String, Object> params = new HashMap();
        params.put("position", seekPosition / 1000.);
        // Seeking uses the PLAY type and adds the target position in seconds.
        return buildRampMessage(RampCommands.PLAY, params);
    }

    public static String buildMuteMessage(boolean state) {
        Map<String, Object> params = new HashMap();
        params.put("muted", state);
        return buildRampMessage(RampCommands.VOLUME, params);
    }

    public static String buildVolumeMessage(double level) {
        Map<String, Object> params = new HashMap();
        params.put("volume", level);
        return buildRampMessage(RampCommands.VOLUME, params);
    }

    public static String buildUpdateTrackMessage(MediaInfo mediaInfo, long[] activeTrackIds) {
        Map<String, Object> params = new HashMap();
        params.put("active_tracks_ids", mediaInfo.buildTracksJSON(activeTrackIds));
        return buildRampMessage(RampCommands.SELECT_TRACKS, params);
    }

    private enum RampCommands {
        LOAD,
        PLAY,
        STOP,
        INFO,
        VOLUME,
        SELECT_TRACKS,
        CLOSE
    }
}
