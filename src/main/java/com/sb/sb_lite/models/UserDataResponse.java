/*
 * Gson wrapper whose user object sits under the JSON key "Data" of the reply.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

public  class UserDataResponse {
    @SerializedName("Data")
    UserData Data;

    public UserData getData() {
        return Data;
    }

    public void setData(UserData data) {
        Data = data;
    }
}
