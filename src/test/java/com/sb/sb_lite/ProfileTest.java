/*
 * Robolectric tests for the profile tab of MainActivity: it shows the signed-in user's name, phone
 * and address, saves edits to the store server, switches the app language and logs out. Most tests
 * reach the tab through profileTab, which signs in, completes the profile and clicks the profile
 * button. Results are then read either from the screen or from the server through onServer. The
 * failure test replaces the WooCommerce token held in Model with a bad one so that the server
 * refuses the request. One test drives ModelController directly, with no screen.
 */
package com.sb.sb_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sb.sb_lite.activities.LoginNumber;
import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.ProfileSuccessPage;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.networking.Constant;
import com.sb.sb_lite.networking.ServiceGenerator;
import com.sb.sb_lite.networking.StoreAPIInterface;
import com.sb.sb_lite.networking.TokenType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends Harness {

    /**
     * Signing in and completing the profile happen before MainActivity is built, so the tab opens
     * on a loaded user who has a name and an address.
     */
    private static MainActivity profileTab(String phone) throws Exception {
        signInAndLoadUser(phone);
        completeProfile("Ali", "Nile St");
        // Granted before, so the home tab asks nothing on the way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_btn).performClick();
        // Drains the main looper so that work queued by the click has run before the caller reads
        // any field.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** The customer the store server now holds for the signed-in phone. */
    private static UserData onServer() throws Exception {
        // Calls validateToken synchronously with the current token from Model and returns the
        // customer in the reply body. Assertions therefore see what the store saved, not what the
        // app holds in memory.
        return ServiceGenerator.createService(StoreAPIInterface.class, Constant.BASE_URL,
                Model.getInstance().getWooCommerceUserToken(), TokenType.FIREBATOKEN_TYPE)
                .validateToken().execute().body().getData();
    }

    @Test
    public void showsTheUserAndSavesEditsOnTheStore() throws Exception {
        // The fields start filled from the profile completed in profileTab, and the edits are then
        // checked on the server rather than on the screen.
        MainActivity main = profileTab("+201091000001");
        assertEquals("Ali", text(main, R.id.name));
        assertEquals("+201091000001", text(main, R.id.phone));
        assertEquals("Nile St", text(main, R.id.address));
        ((EditText) main.findViewById(R.id.name)).setText("Mona");
        ((EditText) main.findViewById(R.id.address)).setText("12 Tahrir Sq");
        // The update counts as saved only if the click started ProfileSuccessPage.
        main.findViewById(R.id.updateData).performClick();
        assertTrue(next(main) instanceof ProfileSuccessPage);
        UserData user = onServer();
        assertEquals("Mona", user.getFirstName());
        assertEquals("12 Tahrir Sq", user.getBilling().getAddress1());
    }

    @Test
    public void anErrorStatusKeepsTheUserAndShowsNoSuccess() throws Exception {
        MainActivity main = profileTab("+201091000005");
        UserData user = Model.getInstance().getUser();
        // With a bad token the store rejects the update. The user in Model must stay the very same
        // instance and must not be replaced by anything from the failed reply.
        Model.getInstance().setWooCommerceUserToken("x");
        main.findViewById(R.id.updateData).performClick();
        // The progress dialog closing marks the end of the failed call.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertSame(user, Model.getInstance().getUser());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateWithNoUserLoadedDoesNotCrash() {
        // No sign-in step runs here, so update is clicked with no user loaded. The test passes if
        // nothing throws and no activity starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.updateData).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void languageButtonsStoreAndApplyTheLocale() throws Exception {
        // Saved and restored in finally so that a locale set by the buttons does not carry into
        // later tests.
        Locale before = Locale.getDefault();
        try {
            MainActivity main = profileTab("+201091000002");
            // Each button stores its code under the key language in the lite preferences and
            // applies it to the resources' configuration, which also sets the layout direction: ar
            // gives RTL and en gives LTR.
            SharedPreferences prefs = main.getSharedPreferences("lite", Context.MODE_PRIVATE);
            main.findViewById(R.id.arabic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ar", prefs.getString("language", null));
            Configuration config = main.getResources().getConfiguration();
            assertEquals("ar", config.getLocales().get(0).getLanguage());
            assertEquals(View.LAYOUT_DIRECTION_RTL, config.getLayoutDirection());
            main.findViewById(R.id.english).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("en", prefs.getString("language", null));
            assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(View.LAYOUT_DIRECTION_LTR, main.getResources().getConfiguration().getLayoutDirection());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void logoutClearsLoggedAndOpensLogin() throws Exception {
        MainActivity main = profileTab("+201091000003");
        SharedPreferences prefs = main.getSharedPreferences("lite", Context.MODE_PRIVATE);
        // logged is set to true first, so that the check below proves logout changed it.
        prefs.edit().putBoolean("logged", true).apply();
        main.findViewById(R.id.send_btn).performClick();
        // The default passed is true, so this passes only if logout wrote false; a removed key
        // would read back as true.
        assertFalse(prefs.getBoolean("logged", true));
        // Logout opens LoginNumber and finishes MainActivity.
        assertTrue(next(main) instanceof LoginNumber);
        assertTrue(main.isFinishing());
    }

    @Test
    public void controllerUpdateReachesTheStoreAndTellsTheObserver() throws Exception {
        signInAndLoadUser("+201091000004");
        // A one-slot array holds the status, because the lambda can only write into an effectively
        // final variable. null means the observer has not been called yet.
        Boolean[] told = new Boolean[1];
        ModelController.getInstance().attachToUserDataUpdateObservers(status -> told[0] = status);
        ModelController.getInstance().updateUserData("Sara", "Hassan", "+201091000004");
        // The update reports asynchronously, so the test waits until the observer has been called,
        // then checks both the status and the server.
        idleUntil(() -> told[0] != null);
        assertTrue(told[0]);
        assertEquals("Sara", onServer().getFirstName());
    }
}
