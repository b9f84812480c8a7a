/*
 * Loads one page of orders for the user already held in the model. setOrdersList is the only way
 * the result is passed on. It is called once per execute with the parsed list on a 2xx answer, and
 * with null on an error status or a network failure.
 */
package com.sb.sb_lite.networking;

import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one page of the current user's orders; a null list reports a failure.
 */
public class OrdersGrabber {
    private final String token;
    private final int page;

    public OrdersGrabber(String token, int page) {
        this.token = token;
        this.page = page;
    }

    public void execute() {
        // The customer id is read when execute runs, not at construction. A user must therefore be
        // loaded in the model first.
        int customerId = ModelController.getInstance().getModel().getUser().getId();
        StoreAPIInterface service = ServiceGenerator.createService(StoreAPIInterface.class,
                Constant.BASE_URL, token, TokenType.WOOCOMMERCETOKEN_TYPE);
        service.getOrders(customerId, page).enqueue(new Callback<List<OrderResponse>>() {
            @Override
            public void onResponse(Call<List<OrderResponse>> call, Response<List<OrderResponse>> response) {
                if (response.isSuccessful()) {
                    ModelController.getInstance().setOrdersList(response.body());
                } else {
                    ModelController.getInstance().setOrdersList(null);
                }
            }

            @Override
            public void onFailure(Call<List<OrderResponse>> call, Throwable t) {
                ModelController.getInstance().setOrdersList(null);
            }
        });
    }
}
