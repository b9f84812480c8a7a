package com.sb.sb_lite.models;

import com.google.gson.annotations.SerializedName;

/**
 * An order as the store returns it.
 */
public class OrderResponse {
    public static final String ORDER_COMPLETED = "completed";
    public static final String ORDER_REJECTED = "rejected";
    public static final String ORDER_FAILED = "failed";
    public static final String ORDER_CANCELLED = "cancelled";
    public static final String ORDER_Delivery = "delivery";

    @SerializedName("id")
    private Integer id;
    @SerializedName("status")
    private String status;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("customer_note")
    private String customerNote;
    /**
     * Whether the list row is expanded, as it is when first shown; screen state only, never sent
     * or read as JSON.
     */
    private transient boolean open = true;

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
