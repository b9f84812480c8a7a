/*
 * Callback interface that hands an implementer a list of order responses.
 */
package com.sb.sb_lite.models.listener;

import com.sb.sb_lite.models.OrderResponse;

import java.util.List;

public interface IOrderListObserver {
    public void onOrderListReady(List<OrderResponse> orderList);

}
