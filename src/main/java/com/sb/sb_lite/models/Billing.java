/*
 * Billing details of a customer, mapped to the store's snake_case JSON keys. It is read back
 * inside UserData and sent inside OrderRequest and UserUpdateRequest. Fields never set stay null,
 * and Gson's default settings leave them out of the JSON.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

public class Billing {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("address_1")
    private String address1;
    @SerializedName("address_2")
    private String address2;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
