/*
 * Builds a ticket from a JSON object through the static parseTicket factory. Each field is read
 * only when its key is present and not JSON null, so absent keys leave the defaults. The nested
 * video object is handed to Article.parseArticle. After parsing, the ticket exposes its values
 * through getters only.
 */
package com.orange.labs.fr.vode.vode.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {

    private Article mArticle;
    private String playId;
    /**
     * Stays 0 when the JSON has no usable maxWatchingDate.
     */
    private long maxWatchingDate = 0;
    private String giftId = null;
    private String id = null;

    public Ticket() {

    }

    /**
     * Calling isNull on a null argument throws NullPointerException. A present value of an
     * unusable type makes its getter throw JSONException, which reaches the caller, and no partial
     * ticket is returned.
     */
    public static Ticket parseTicket(JSONObject jsonTicket) throws JSONException {

        Ticket ticket = new Ticket();
        if (!jsonTicket.isNull(TAG_MAXDATE)) {
            ticket.maxWatchingDate = jsonTicket.getLong(TAG_MAXDATE);
        }
        if (!jsonTicket.isNull(TAG_VIDEO)) {
            ticket.mArticle = Article.parseArticle(jsonTicket.getJSONObject(TAG_VIDEO), null, null, null, 0, null);
        }
        if (!jsonTicket.isNull(TAG_PLAYID)) {
            ticket.playId = jsonTicket.getString(TAG_PLAYID);
        }
        // Logs the whole ticket JSON only for play ids containing this marker, and the parsed
        // result is unaffected.
        if (ticket.playId != null && ticket.playId.contains("PBO2050")) {
            Log.v("GIFTRACK", "GIFTRACK : " + jsonTicket);  
        }
        if (!jsonTicket.isNull(TAG_GIFTID)) {
            ticket.giftId = jsonTicket.getString(TAG_GIFTID);
        }
        if (!jsonTicket.isNull(TAG_ID)) {
            ticket.id = jsonTicket.getString(TAG_ID);
        }
        return ticket;

    }

    public String getPlayId() {
        return playId;
    }

    public long getMaxWatchingDate() {
        return this.maxWatchingDate;
    }

    public Article getArticle() {
        return this.mArticle;
    }

    public String getGiftId() {
        return this.giftId;
    }

    public String getId() {
        return this.id;
    }

    public static final String TAG_TICKETS = "TICKETS";
    public static final String TAG_ID = "id";
    public static final String TAG_PLAYID = "playId";
    public static final String TAG_ISACTIVATED = "isActivated";
    public static final String TAG_MAXDATE = "maxWatchingDate";
    public static final String TAG_RNTLPERIOD = "rentalPeriodInHour";
    public static final String TAG_DWNLDPERIOD = "downloadPeriodInHour";
    public static final String TAG_FROMPACK = "isFromPackage";
    public static final String TAG_GIFTID = "giftId";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_COMMID = "commercializationId";
    public static final String TAG_VIDEOID = "videoId";
    public static final String TAG_MASTERID = "masterId";

    @Override
    public String toString() {
        // For example, id "42" with an article gives "42(" plus the article's text plus ")", and a
        // ticket without an article gives just the id, or "null" when no id was parsed.
        return this.id + (mArticle != null ? ("(" + mArticle.toString() + ")") : "");
    }

}
