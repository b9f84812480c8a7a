/*
 * Decides where the app goes after the splash screen. A missing or false "logged" flag in the
 * private "lite" preferences leads to the login page after a short delay. A logged-in user with no
 * network gets a dialog to exit or retry. Otherwise the current Firebase user's ID token is
 * fetched fresh and handed to ModelController.requestUserData. This page is registered as a
 * user-data observer for its whole life, so that onUserDataReady can open MainActivity.
 */
package com.sb.sb_lite.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.sb.sb_lite.R;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.listener.IUserDataObserver;

public class SplashPage extends AppCompatActivity implements IUserDataObserver {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, including when recreate() destroys this
        // instance and builds a new one that attaches again.
        ModelController.getInstance().detachFromUserDataObservers(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Registered before any request is sent, so the observer is in place before
        // requestUserData is called below.
        ModelController.getInstance().attachToUserDataObservers(this);
        // A missing key reads as false, so a first launch goes straight to login.
        Boolean loginStatus = getSharedPreferences(
                "lite", MODE_PRIVATE
        ).getBoolean("logged", false);
        if(!loginStatus) {
            handlerToLogin();
        }
        else {
            // The network is checked only for a logged-in user; when offline, the dialog is the
            // only way forward.
            if (!isNetworkAvailable(SplashPage.this)) {
                new AlertDialog.Builder(SplashPage.this)
                        .setTitle("لا يوجد اتصال بالانترنت")
                        .setMessage("لا يوجد اتصال بالانترنت ... عليك التاكد من الاتصال بالانترنت و معاودة المحاولة مرة اخرى")
                        .setNegativeButton("خروج", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }).
                        setPositiveButton("إعادة المحاولة", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // recreate() runs onCreate again, so retrying repeats the whole
                                // check, including the network test.
                                recreate();
                            }

                        })
                        .show();
            }else {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user!=null) {
                    // Passing true forces a token refresh instead of using a cached one, so this
                    // needs the network; a failed refresh shows the retry dialog below.
                    user.getIdToken(true)
                            .addOnCompleteListener(task -> {
                                if(task.isSuccessful()){
                               String idToken = task.getResult().getToken();
                            ModelController.getInstance().requestUserData(idToken);}
                                else {
                                    new AlertDialog.Builder(SplashPage.this)
                                            .setTitle("هناك خطأ ما")
                                            .setMessage("عليك التأكد ان هاتفك متصل بالانترنت بشكل صحيح")
                                            .setNegativeButton("خروج", (dialog, which) -> {
                                                dialog.dismiss();
                                                finish();
                                            }).
                                            setPositiveButton("إعادة المحاولة", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    recreate();
                                                }

                                            })
                                            .show();
                                }
                            });
                } else
                    handlerToLogin();}
        }
    }

    void handlerToLogin(){
        // The 2500 ms delay keeps the splash visible before login, and finish() removes the splash
        // from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(),
                        LoginNumber.class));
                finish();
            }
        }, 2500);
    }

    @Override
    public void onUserDataReady() {
        // Called through IUserDataObserver once user data is ready; MainActivity replaces the
        // splash, so Back does not return here.
        startActivity(new Intent(getApplicationContext(),
                MainActivity.class));
        finish();
    }

    public boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // A null active network means no connection; a network that exists but is not connected
        // also counts as unavailable.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
