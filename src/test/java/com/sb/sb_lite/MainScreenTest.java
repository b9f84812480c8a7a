/*
 * Exercises the main activity: its buttons swap fragments in the fragment container or start the
 * chat activity, a static flag reopens the orders tab after an order, the shared loading dialog is
 * reused, and the call card opens the dialer.
 */
package com.sb.sb_lite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.chat_new.ChatDelivery;
import com.sb.sb_lite.fragments.MainFunctions;
import com.sb.sb_lite.fragments.OrdersActivity;
import com.sb.sb_lite.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends Harness {

    /**
     * Idles first so pending fragment transactions commit before the container is read.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The user is signed in and loaded before the activity is built, which setup expects.
     */
    private static MainActivity open(String phone) {
        signInAndLoadUser(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabsAndChatButton() {
        MainActivity main = open("+201030000001");
        assertTrue(shown(main) instanceof MainFunctions);
        main.findViewById(R.id.orders_btn).performClick();
        assertTrue(shown(main) instanceof OrdersActivity);
        main.findViewById(R.id.profile_btn).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        main.findViewById(R.id.main).performClick();
        assertTrue(shown(main) instanceof MainFunctions);
        main.findViewById(R.id.chat_btn).performClick();
        assertEquals(ChatDelivery.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersTabOpensAfterAnOrderAndBackFinishes() {
        signInAndLoadUser("+201030000002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // App.fromOrder is static state the activity acts on when resumed, so the pause and resume
        // below trigger it; it is cleared once the orders tab shows.
        App.fromOrder = true;
        controller.pause().resume();
        assertTrue(shown(main) instanceof OrdersActivity);
        assertFalse(App.fromOrder);
        // Back from the orders tab reached this way finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharedLoadingDialogShowsAndHides() {
        open("+201030000003");
        // Set up by opening the main screen; showing again after a dismissal reuses the same
        // Dialog object rather than building a new one.
        App.listener_main.showLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        App.listener_main.dismissLoading();
        assertFalse(dialog.isShowing());
        App.listener_main.showLoading();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void callCardOpensTheDialer() {
        MainActivity main = open("+201030000004");
        // The call card lives in the first tab's fragment view; ACTION_DIAL only opens the dialer
        // with the number, it places no call.
        shown(main).getView().findViewById(R.id.callUs).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0100000000", dial.getDataString());
    }
}
