package com.orange.labs.fr.vode.vode.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way a master is sold: a type ("TVOD" rental, "PASS" subscription, ...), the id to order or
 * play it with, its catalog and its prices.
 * JSON: {"id":s,"type":s,"catalog":{"id":s},"price":"4.99","promotionalPrice":"3.99"};
 * "catalogId":s is accepted in place of "catalog". Prices are optional (null when absent).
 */
public class Commercialization implements Serializable {

    private String id;
    private String type;
    private String catalogID;
    private String price;
    private String promoprice;

    public Commercialization() {

    }

    /**
     * id and type are required and throw JSONException when missing.
     */
    public void parseCommercialization(JSONObject json) throws JSONException {
        this.id = json.getString(TAG_ID);
        this.type = json.getString(TAG_TYPE);
        if (!json.isNull(TAG_CATALOG)) {
            this.catalogID = json.getJSONObject(TAG_CATALOG).getString(TAG_ID);
        } else if (!json.isNull(TAG_CATALOG_ID)) {
            this.catalogID = json.getString(TAG_CATALOG_ID);
        }
        this.price = json.isNull(TAG_PRICE) ? null : json.getString(TAG_PRICE);
        this.promoprice = json.isNull(TAG_PROMO_PRICE) ? null : json.getString(TAG_PROMO_PRICE);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCatalogID() {
        return catalogID;
    }

    public String getPrice() {
        return price;
    }

    public String getPromoprice() {
        return promoprice;
    }

    public static final String TAG_ID = "id";
    public static final String TAG_TYPE = "type";
    public static final String TAG_CATALOG = "catalog";
    public static final String TAG_CATALOG_ID = "catalogId";
    public static final String TAG_PRICE = "price";
    public static final String TAG_PROMO_PRICE = "promotionalPrice";
}
