/*
 * Declares Retrofit calls whose paths resolve against the base URL given when the client is built;
 * each method returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.sb.sb_lite.networking;

import com.sb.sb_lite.models.OrderRequest;
import com.sb.sb_lite.models.OrderResponse;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.models.UserUpdateRequest;
import com.sb.sb_lite.models.ValidateTokenResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoreAPIInterface {


    /**
     * Uses POST, not PUT, to update the customer whose ID fills the path segment.
     */
    @POST("customers/{ID}")
    Call<UserData> updateUserData(@Path("ID") String customer_id, @Body UserUpdateRequest param);

    @POST("orders")
    Call<OrderResponse> placeOrder(@Body OrderRequest param);

    /**
     * Returns one page of a customer's orders, so callers raise the page value to read further
     * pages.
     */
    @GET("orders")
    Call<List<OrderResponse>> getOrders(@Query("customer") int customer_id,
                                        @Query("page") int page);

    @GET("user/validateToken")
    Call<ValidateTokenResponse> validateToken();

}
