// Stand-in for Firebase Auth's FirebaseAuth: phone sign-in against codes issued by the
// PhoneAuthProvider stand-in. The signed-in user lasts while the process runs.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = null;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            phone = PhoneAuthProvider.phoneFor(phoneCredential.verificationId, phoneCredential.smsCode);
        }
        if (phone == null) {
            source.setException(new FirebaseException("The SMS verification code is invalid"));
        } else {
            // The same phone always gets the same uid.
            String uid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            currentUser = new FirebaseUser(uid, phone);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }
}
