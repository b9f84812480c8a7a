/*
 * Robolectric tests for the text order screen AddTextPost, opened from the home card of
 * MainActivity. An order needs a user with a name and an address and non-empty text, and it is
 * then sent to the store. The success test reads the order back through storedOrders for its note,
 * and as raw JSON from the WooCommerce orders endpoint for the meta data. Refusals, whether from
 * local checks or from the store, must leave the button clickable and start no activity.
 */
package com.sb.sb_lite;

import android.widget.EditText;

import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.OrderSuccessPage;
import com.sb.sb_lite.fragments.AddTextPost;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.OrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextOrderTest extends Harness {

    /** Opens the text order screen from the home card, as the user does. */
    private AddTextPost openTextOrder() {
        // idle runs the work queued while the home screen was set up, before the card is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.textOrder).performClick();
        return next(main);
    }

    @Test
    public void typedTextIsOrderedWithItsMetaDataThenSuccessOpens() throws Exception {
        signInAndLoadUser("+201040000001");
        completeProfile("Mona", "12 Nile St");
        AddTextPost screen = openTextOrder();
        ((EditText) screen.findViewById(R.id.text)).setText("2 kg rice and oil");
        screen.findViewById(R.id.placeOrder).performClick();

        assertTrue(next(screen) instanceof OrderSuccessPage);
        // Exactly one order must exist, with the typed text as its customer note.
        List<OrderResponse> orders = storedOrders();
        assertEquals(1, orders.size());
        assertEquals("2 kg rice and oil", orders.get(0).getCustomerNote());

        // The meta data is not part of OrderResponse: read the stored order as JSON.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("sb.store.url") + "wp-json/wc/v3/orders?page=1&customer="
                        + Model.getInstance().getUser().getId())
                .header("Authorization", "Bearer " + Model.getInstance().getWooCommerceUserToken())
                .build()).execute().body().string();
        // Each pair must match the start of one meta data entry: vendor, version number, operating
        // system and vendor name. For the operating system only the prefix Android followed by a
        // space is checked. The body is passed as the assertion message, so a failure prints the
        // whole reply.
        for (String pair : new String[]{"_vendor\",\"value\":\"7618\"", "_version_number\",\"value\":\"2.0\"",
                "_os\",\"value\":\"Android ", "_vendor_name\",\"value\":\"Lite\""})
            assertTrue(body, body.contains("{\"key\":\"" + pair));
    }

    @Test
    public void missingNameAddressOrTextOrAStoreRefusalPlacesNoOrder() throws Exception {
        signInAndLoadUser("+201040000002");
        AddTextPost screen = openTextOrder();
        // Each row gives a name, an address, the order text and the toast expected.
        // completeProfile runs for every row and overwrites the previous values, so only one field
        // is missing at a time, and the checks must come in the order name, address, text.
        String[][] cases = {{"", "5 Sea St", "bread", "please update your name in profile"},
                {"Ali", "", "bread", "please update your address in profile"},
                {"Ali", "5 Sea St", "", "text is empty"}};
        for (String[] c : cases) {
            completeProfile(c[0], c[1]);
            ((EditText) screen.findViewById(R.id.text)).setText(c[2]);
            screen.findViewById(R.id.placeOrder).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // After a refusal the button must stay clickable so that the user can try again.
            assertTrue(screen.findViewById(R.id.placeOrder).isClickable());
        }
        // The store refuses an order sent with a stale token: the text stays for a retry.
        String token = Model.getInstance().getWooCommerceUserToken();
        Model.getInstance().setWooCommerceUserToken("stale");
        ((EditText) screen.findViewById(R.id.text)).setText("bread");
        screen.findViewById(R.id.placeOrder).performClick();
        // The store's refusal arrives asynchronously, so the test waits for its toast, and the
        // typed text must still be there afterwards.
        idleUntil(() -> "Order failed  .. try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bread", ((EditText) screen.findViewById(R.id.text)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Model.getInstance().setWooCommerceUserToken(token);
        assertTrue(storedOrders().isEmpty());
    }
}
