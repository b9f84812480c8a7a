/*
 * Both values are strings. One left unset stays null and is not written.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

/**
 * One key/value entry of an order's meta_data.
 */
public class SmallMetaDatum {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
