package com.sb.sb_lite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.sb.sb_lite.R;

public class LoginSuccessPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondsplash);


        Handler handler = new Handler();
        // After 1500 ms, stores logged=true in the "lite" preferences, then opens MainActivity and
        // finishes this page and the login screens below it, so Back from MainActivity leaves the app.
        handler.postDelayed(() -> {

            getSharedPreferences("lite", MODE_PRIVATE).edit().putBoolean("logged", true).apply();
            Intent next = new Intent(getApplicationContext(), MainActivity.class);

            startActivity(next);
            finishAffinity();

        }, 1500);
    }
}
