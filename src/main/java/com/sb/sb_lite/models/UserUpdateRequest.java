/*
 * A partial update: only the parts a caller sets are serialized. A Billing holding just phone and
 * address1, as completeProfile builds, sends only those two billing keys.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST customers/{id}. Fields left null are not sent.
 */
public class UserUpdateRequest {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("billing")
    private Billing billing;
    @SerializedName("shipping")
    private Shipping shipping;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }
}
