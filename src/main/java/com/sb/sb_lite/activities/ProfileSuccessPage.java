/*
 * Shows the profile-edited confirmation layout and closes itself after 1500 ms through a Handler
 * posted from onCreate.
 */
package com.sb.sb_lite.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.sb.sb_lite.R;

public class ProfileSuccessPage extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.done_edit_profile);
        new Handler().postDelayed(this::finish, 1500);
    }
}
