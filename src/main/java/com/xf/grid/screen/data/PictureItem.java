/*
 * Holds one gallery picture read from a JSON object: three URLs, its size and an advertise flag.
 */
package com.xf.grid.screen.data;

import com.xf.grid.screen.net.model.BaseEntity;

import org.json.JSONObject;

/**
 * One picture of the gallery.
 */
public class PictureItem extends BaseEntity {
    /**
     * Not read from JSON; parseJson leaves it unchanged.
     */
    public int index;
    public String hdPicUrl;
    public String bigPicUrl;
    public String promotionUrl;
    public int width;
    public int height;
    public boolean advertise;

    public void parseJson(Object json) {
        // json must be a JSONObject, or the cast throws ClassCastException.
        JSONObject object = (JSONObject) json;
        hdPicUrl = getJsonString(object, "hdPicUrl");
        bigPicUrl = getJsonString(object, "bigPicUrl");
        promotionUrl = getJsonString(object, "promotionUrl");
        // optInt and optBoolean give 0 and false when a key is missing or cannot be converted.
        width = object.optInt("width");
        height = object.optInt("height");
        advertise = object.optBoolean("advertise");
    }
}
