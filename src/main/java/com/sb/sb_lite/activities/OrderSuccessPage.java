/*
 * Shows the order-done screen and sets App.fromOrder so MainActivity opens orders on resume, then
 * closes itself after 1500 ms.
 */
package com.sb.sb_lite.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.sb.sb_lite.App;
import com.sb.sb_lite.R;

public class OrderSuccessPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_done);
        App.fromOrder = true;

        new Handler().postDelayed(()->{
            finish();
        },1500);


    }
}
