/*
 * Collects a phone number, checks its prefix and length, puts it in +20 international form and
 * starts Firebase phone verification. A click on send_sms validates the input and builds the
 * number, and numberformat normalizes its digits. Then startPhoneNumberVerification shows a
 * blocking progress dialog and asks PhoneAuthProvider to send a code. The mCallbacks built in
 * onCreate close that dialog, and once a code is sent they open VeriftNumber with the verification
 * id under the "id" extra.
 */
package com.sb.sb_lite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sb.sb_lite.R;

import java.util.concurrent.TimeUnit;

public class LoginNumber extends AppCompatActivity {
    EditText mob_number;
Button  send_sms;
    /**
     * Set by ShowDialogView and dismissed by every callback in mCallbacks, so it has to exist
     * before verifyPhoneNumber is called.
     */
    Dialog                                      dialog;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_mob);
        mob_number = findViewById(R.id.phone);
        send_sms = findViewById(R.id.send_btn);


        send_sms.setOnClickListener(view -> {

            // Rejects the input with an error toast unless it begins with an accepted prefix, in
            // ASCII or Arabic-Indic digits; the 066 prefixes are tested on trimmed text, the
            // others on the raw text.
            if (!mob_number.getText().toString().startsWith("1")&&!mob_number.getText().toString().startsWith("١")&&!mob_number.getText().toString().startsWith("01")&&!mob_number.getText().toString().startsWith("٠١")&&!mob_number.getText().toString().trim().startsWith("٠٦٦")&&!mob_number.getText().toString().trim().startsWith("066")&&!mob_number.getText().toString().startsWith("+٢٠١")&&!mob_number.getText().toString().startsWith("+201")) {
                Toast.makeText(getApplicationContext(), "ادخل رقم هاتف صحيح", Toast.LENGTH_LONG).show();

            } else {

                // A number starting with 1 lacks the leading 0 and the country code, so exactly 10
                // characters are required and "+20" is prefixed: 1234567890 becomes +201234567890.
                if (mob_number.getText().toString().trim().startsWith("١")||mob_number.getText().toString().trim().startsWith("1")){

                    if (mob_number.getText().toString().trim().length()==10){
                        String number = "+20" + mob_number.getText().toString().trim();
                        numberformat(number);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "ادخل رقم صحيح مكون من 10 رقم ", Toast.LENGTH_LONG).show();

                    }
                }
               else if (mob_number.getText().toString().trim().startsWith("٠١")||mob_number.getText().toString().trim().startsWith("01")) {
                    // With the leading 0 present, 11 characters are required and only "+2" is
                    // added: 01234567890 becomes +201234567890, the same result as the 10-digit
                    // form.
                    if (mob_number.getText().toString().trim().length()==11){
                        String number = "+2" + mob_number.getText().toString().trim();
                        numberformat(number);

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "ادخل رقم صحيح مكون من 11 رقم ", Toast.LENGTH_LONG).show();

                    }
                }

                else {
                    // Remaining prefixes (066, +201): a number already starting with "+" is sent as
                    // typed; otherwise an 11-character value gets "+2", any other length "+20".
                    // Arabic-Indic digits are converted in numberformat.
                    String number = "+20" + mob_number.getText().toString().trim();

                    String number2 = "+2" + mob_number.getText().toString().trim();
                    if (mob_number.getText().toString().trim().startsWith("+")){
                        numberformat(mob_number.getText().toString().trim());
                    }
                    else if (mob_number.getText().toString().trim().length()==11){
                        numberformat(number2);
                    }
                
                else
                    numberformat(number);
                }









            }

        });

        // Built in onCreate, before any click can reach verifyPhoneNumber, so the callbacks are
        // always set when verification starts.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Instant or automatic verification only closes the progress dialog; the user
                // stays on this screen.
                dialog.dismiss();

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                dialog.dismiss();

                Toast.makeText(LoginNumber.this, "invalide phone number..  "+e.toString(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                dialog.dismiss();


                // s is the verification id from Firebase. This activity is not finished, so Back
                // from VeriftNumber returns here.
                Intent intent = new Intent(LoginNumber.this, VeriftNumber.class);
                intent.putExtra("id", s);
                startActivity(intent);}
        };





    }

    /**
     * Takes the already prefixed number. Example: "+٢٠١..." becomes "+201...", because
     * Character.digit maps each Arabic-Indic digit to its value 0-9, while '+' is not a digit and
     * passes unchanged.
     */
    private void numberformat(String number) {
        // Arabic-Indic digits become ASCII digits, the only ones verification accepts.
        StringBuilder ascii = new StringBuilder();
        for (char c : number.toCharArray())
            ascii.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        startPhoneNumberVerification(ascii.toString());

    }



    /**
     * The dialog is shown first so the callbacks have one to dismiss. 60 seconds is the timeout
     * passed to Firebase, and the activity argument ties the callbacks to this screen.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        ShowDialogView(LoginNumber.this);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,            // Phone number to verify
                60,                     // Timeout duration
                TimeUnit.SECONDS,       // Unit of timeout
                LoginNumber.this,               // Activity (for callback binding)
                mCallbacks);

    }

    /**
     * Builds a new full-screen progress dialog with an animated GIF on every call. It is not
     * cancelable, so Back and outside taps leave it open, and only the verification callbacks
     * close it.
     */
    public void ShowDialogView(Context activity) {
        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_item);
        Glide.with(activity).asGif().load(R.drawable.progress_image).into((ImageView) dialog.findViewById(R.id.image));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps its other settings while width, gravity
        // and height are overridden.
        layoutParams.copyFrom(wlp);
        // The progress overlay fills the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
    }

}
