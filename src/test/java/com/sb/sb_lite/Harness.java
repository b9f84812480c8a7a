package com.sb.sb_lite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.Billing;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderResponse;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.models.UserUpdateRequest;
import com.sb.sb_lite.networking.Constant;
import com.sb.sb_lite.networking.ServiceGenerator;
import com.sb.sb_lite.networking.StoreAPIInterface;
import com.sb.sb_lite.networking.TokenType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import store.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the local store server that the app is pointed at, a fresh
 * controller and signed-out user for each test, and ways to wait for the app and follow it from
 * screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    private static StoreServer server;

    @Before
    public void startStoreAndReset() throws Exception {
        if (server == null)
            server = StoreServer.start(0);
        System.setProperty("sb.store.url", server.baseUrl());
        setStatic(ModelController.class, "modelController", null);
        setStatic(FirebaseAuth.class, "currentUser", null);
        Model.getInstance().setUser(null);
        Model.getInstance().setWooCommerceUserToken(null);
        App.fromOrder = false;
        App.image = null;
        // As a user who granted what the app asks for, so no permission prompt comes between screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on 10 ms a turn, until the condition holds, for 10 s
     * at most.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the intent names, as Android would. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and starts that one. */
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /** The SMS code that the sign-in stand-in last logged. */
    public static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Signs the phone in through the stand-in and loads its store user into the model. */
    public static void signInAndLoadUser(String phone) {
        String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(com.google.firebase.FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        idleUntil(() -> id[0] != null);
        boolean[] tokenSent = new boolean[1];
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], smsCode()))
                .addOnSuccessListener(result -> result.getUser().getIdToken(true).addOnSuccessListener(token -> {
                    ModelController.getInstance().requestUserData(token.getToken());
                    tokenSent[0] = true;
                }));
        idleUntil(() -> tokenSent[0] && Model.getInstance().getUser() != null);
    }

    /** The store as the app calls it, with the loaded user's token. */
    public static StoreAPIInterface store() {
        return ServiceGenerator.createService(StoreAPIInterface.class, Constant.BASE_URL,
                Model.getInstance().getWooCommerceUserToken(), TokenType.WOOCOMMERCETOKEN_TYPE);
    }

    /** The first page of the loaded user's orders on the store server. */
    public static List<OrderResponse> storedOrders() throws Exception {
        return store().getOrders(Model.getInstance().getUser().getId(), 1).execute().body();
    }

    /** Saves a name and address for the loaded user on the store server and in the model. */
    public static void completeProfile(String name, String address) throws Exception {
        UserData user = Model.getInstance().getUser();
        UserUpdateRequest request = new UserUpdateRequest();
        request.setFirstName(name);
        Billing billing = new Billing();
        billing.setPhone(user.getBilling().getPhone());
        billing.setAddress1(address);
        request.setBilling(billing);
        Model.getInstance().setUser(store().updateUserData(user.getId().toString(), request).execute().body());
    }
}
