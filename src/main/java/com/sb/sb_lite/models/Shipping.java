/*
 * Shipping address with the same key names as Billing but without phone or email. It is read from
 * UserData and sent in request bodies.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

public class Shipping {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("address_1")
    private String address1;
    @SerializedName("address_2")
    private String address2;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }
}
