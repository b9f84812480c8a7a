/*
 * Filled by Gson from customer JSON and only read by the app. getId keys the orders and update
 * requests, and getBilling supplies the phone number.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

/**
 * A WooCommerce customer as the store returns it.
 */
public class UserData {
    @SerializedName("id")
    private Integer id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("billing")
    private Billing billing;
    @SerializedName("shipping")
    private Shipping shipping;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public Billing getBilling() {
        return billing;
    }

    public Shipping getShipping() {
        return shipping;
    }
}
