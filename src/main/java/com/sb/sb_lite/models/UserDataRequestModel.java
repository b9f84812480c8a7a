/*
 * Gson body with cityCode and cityName keys; @Expose takes effect only when Gson is configured to
 * require it.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDataRequestModel {
    @Expose
    @SerializedName("cityCode")
    private String cityCode;
    @Expose
    @SerializedName("cityName")
    private String cityName;
    private final static long serialVersionUID = -5496262752514945657L;

}
