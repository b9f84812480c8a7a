/*
 * Sends the Firebase ID token as bearer to the validateToken endpoint to get the matching store
 * customer. Every outcome returns the same token to setUserInfo: with the customer on success,
 * with null otherwise.
 */
package com.sb.sb_lite.networking;

import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.ValidateTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Exchanges the Firebase ID token for the store customer and hands it to ModelController.
 */
public class UserDataGrabber {
    private final String token;

    public UserDataGrabber(String token) {
        this.token = token;
    }

    public void execute() {
        StoreAPIInterface service = ServiceGenerator.createService(StoreAPIInterface.class,
                Constant.BASE_URL, token, TokenType.FIREBATOKEN_TYPE);
        service.validateToken().enqueue(new Callback<ValidateTokenResponse>() {
            @Override
            public void onResponse(Call<ValidateTokenResponse> call, Response<ValidateTokenResponse> response) {
                // Both an error status and an empty body count as failure. getData is called only
                // after the null check on the body.
                if (response.isSuccessful() && response.body() != null) {
                    ModelController.getInstance().setUserInfo(token, response.body().getData());
                } else {
                    ModelController.getInstance().setUserInfo(token, null);
                }
            }

            @Override
            public void onFailure(Call<ValidateTokenResponse> call, Throwable t) {
                ModelController.getInstance().setUserInfo(token, null);
            }
        });
    }
}
