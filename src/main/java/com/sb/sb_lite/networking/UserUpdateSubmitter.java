/*
 * Posts a partial customer update for the given id, using the store user token. On a 2xx answer it
 * passes the customer the store sends back to updateUserInfo, so the model takes the server's copy
 * rather than the request.
 */
package com.sb.sb_lite.networking;

import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.models.UserUpdateRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a customer update. ModelController has no way to report a failed update, so failures
 * are dropped.
 */
public class UserUpdateSubmitter {
    private final UserUpdateRequest request;
    private final String id;
    private final String token;

    public UserUpdateSubmitter(UserUpdateRequest request, String id, String token) {
        this.request = request;
        this.id = id;
        this.token = token;
    }

    public void execute() {
        StoreAPIInterface service = ServiceGenerator.createService(StoreAPIInterface.class,
                Constant.BASE_URL, token, TokenType.WOOCOMMERCETOKEN_TYPE);
        service.updateUserData(id, request).enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                // On a 2xx answer the body is passed on as it is, and it may be null. Error
                // statuses and network failures leave the model unchanged.
                if (response.isSuccessful()) {
                    ModelController.getInstance().updateUserInfo(response.body());
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
            }
        });
    }
}
