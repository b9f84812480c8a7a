/*
 * Callback that reports whether an order submission succeeded, as one boolean.
 */
package com.sb.sb_lite.models.listener;

public interface IOrderSubmitObserver {
    public void onOrderSubmitStatus(boolean isSuccess);
}
