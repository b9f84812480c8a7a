/*
 * Checks where the splash screen sends the user: to login after a fixed delay when not logged in,
 * to the main screen after reloading a logged-in user from the store, to login when the logged
 * flag has no signed-in user behind it, and to a retry-or-exit dialog when offline.
 */
package com.sb.sb_lite;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sb.sb_lite.activities.LoginNumber;
import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.SplashPage;
import com.sb.sb_lite.models.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends Harness {

    /**
     * Written before the splash is built; apply updates the in-memory preferences at once, so the
     * splash sees the flag on creation.
     */
    private void setLogged() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lite", Context.MODE_PRIVATE)
                .edit().putBoolean("logged", true).apply();
    }

    @Test
    public void notLoggedInGoesToLoginAfterTheSplash() {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        // Nothing has started at 2400 ms but login has by 2600 ms, so the splash delay falls
        // within that 200 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginNumber.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserIsLoadedFromTheStoreThenMainOpens() {
        signInAndLoadUser("+201011111111");
        // Drops the in-memory user, so the phone checked below must come from reloading the user
        // from the store.
        Model.getInstance().setUser(null);
        setLogged();
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        MainActivity main = next(splash);
        assertNotNull(main);
        assertEquals("+201011111111", Model.getInstance().getUser().getBilling().getPhone());
    }

    @Test
    public void loggedInWithoutSignedInUserGoesToLogin() {
        setLogged();
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertTrue(next(splash) instanceof LoginNumber);
    }

    @Test
    public void offlineShowsRetryOrExit() {
        setLogged();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the dialog appears during setup, and its negative button finishes
        // the splash.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
