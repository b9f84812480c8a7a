/*
 * Finishes phone sign-in. The typed code and the verification id form a Firebase credential, and a
 * successful sign-in fetches a fresh ID token that goes to ModelController.requestUserData. Moving
 * on to LoginSuccessPage happens only in the observer callback onUserDataReady, never in the click
 * handler itself.
 */
package com.sb.sb_lite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sb.sb_lite.R;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.listener.IUserDataObserver;

/**
 * Takes the SMS code for the verification id that LoginNumber passes as the "id" extra, signs in,
 * loads the user's data as SplashPage does, then opens LoginSuccessPage.
 */
public class VeriftNumber extends AppCompatActivity implements IUserDataObserver {
    EditText code;
    Button verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code);
        code = findViewById(R.id.code);
        verify = findViewById(R.id.verify_btn);
        // Registering here, before any click can start a request, means the user-data callback
        // cannot arrive while this screen is not yet listening.
        ModelController.getInstance().attachToUserDataObservers(this);

        verify.setOnClickListener(view -> {
            // A blank or all-space code stops here with a toast, so no sign-in is tried with an
            // empty code.
            if (code.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "ادخل الكود المرسل اليك", Toast.LENGTH_LONG).show();
                return;
            }
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(
                    getIntent().getStringExtra("id"), code.getText().toString().trim());
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // getIdToken(true) asks for a refreshed token rather than a cached one. If
                    // that fetch fails, no user data is requested and the screen stays as it is.
                    task.getResult().getUser().getIdToken(true).addOnCompleteListener(tokenTask -> {
                        if (tokenTask.isSuccessful())
                            ModelController.getInstance().requestUserData(tokenTask.getResult().getToken());
                    });
                } else {
                    Toast.makeText(VeriftNumber.this, "invalide code..  " + task.getException(), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops ModelController from calling onUserDataReady on a destroyed screen.
        ModelController.getInstance().detachFromUserDataObservers(this);
    }

    @Override
    public void onUserDataReady() {
        // finish() removes the code screen, so Back from the success page does not return here.
        startActivity(new Intent(getApplicationContext(), LoginSuccessPage.class));
        finish();
    }
}
