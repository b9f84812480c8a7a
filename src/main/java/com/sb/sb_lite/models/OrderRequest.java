/*
 * Gson writes each field under its snake_case key, and fields left null are dropped. meta_data
 * starts as an empty list, not null, so it is always sent, at least as an empty array.
 */
package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST orders.
 */
public class OrderRequest {
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("payment_method_title")
    private String paymentMethodTitle;
    @SerializedName("set_paid")
    private Boolean setPaid;
    @SerializedName("customer_id")
    private Integer customerId;
    @SerializedName("customer_note")
    private String customer_note;
    @SerializedName("billing")
    private Billing billing;
    @SerializedName("shipping")
    private Shipping shipping;
    @SerializedName("meta_data")
    private List<SmallMetaDatum> meta_data = new ArrayList<>();

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMethodTitle(String paymentMethodTitle) {
        this.paymentMethodTitle = paymentMethodTitle;
    }

    public void setSetPaid(Boolean setPaid) {
        this.setPaid = setPaid;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setCustomer_note(String customer_note) {
        this.customer_note = customer_note;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    /**
     * Returns the field itself, not a copy. Entries added to it are what gets sent, and there is
     * no setter.
     */
    public List<SmallMetaDatum> getMeta_data() {
        return meta_data;
    }
}
