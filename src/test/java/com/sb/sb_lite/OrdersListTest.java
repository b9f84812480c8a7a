/*
 * Tests the orders tab, meaning paged loading from the store as the list scrolls and
 * pull-to-refresh, plus the row adapter's status badge, note display and voice-note playback.
 * Orders are placed straight through the store client, the tab is opened from the main activity,
 * and an observer counts each delivered page, which the paging tests compare against. settle mixes
 * looper time with real sleeps because store replies can arrive while the looper is still. Row
 * tests bind OrderRecyclerViewAdapter alone in a bare activity, with ShadowMediaPlayer given each
 * audio source's duration or failure.
 */
package com.sb.sb_lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.SliderImagesView;
import com.sb.sb_lite.adapters.OrderRecyclerViewAdapter;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderRequest;
import com.sb.sb_lite.models.OrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersListTest extends Harness {
    /**
     * How many times the order-list observer fired; the paging tests read it as pages answered,
     * failed loads included.
     */
    private int pages;
    /**
     * Kept from openOrders so a test can switch tabs on the same activity.
     */
    private MainActivity main;

    /** Signs in, places the orders (oldest first), opens the orders tab. */
    private RecyclerView ordersTab(String phone, int orders) throws Exception {
        signInAndLoadUser(phone);
        completeProfile("Ali", "Nile St");
        // Placing notes 1 to N in order puts note N in row 0 and note 1 at the bottom, as the
        // paging test checks.
        for (int i = 1; i <= orders; i++)
            placeOrder("note " + i);
        return openOrders();
    }

    private RecyclerView openOrders() {
        // Attached before the activity is built so the first page is counted; the wait below needs
        // that count.
        ModelController.getInstance().attachToOrderListObservers(list -> pages++);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.orders_btn).performClick();
        idleUntil(() -> pages > 0);
        return main.findViewById(R.id.list);
    }

    private static void placeOrder(String note) throws Exception {
        OrderRequest order = new OrderRequest();
        order.setCustomerId(Model.getInstance().getUser().getId());
        order.setCustomer_note(note);
        order.setBilling(Model.getInstance().getUser().getBilling());
        order.setShipping(Model.getInstance().getUser().getShipping());
        // execute is synchronous, so the order exists before the tab opens; 201 means it was
        // created.
        assertEquals(201, store().placeOrder(order).execute().code());
    }

    /** Runs the looper while replies from the store can still arrive. */
    private static void settle() throws InterruptedException {
        // Five rounds of 100 ms looper time plus 100 ms real sleep, about half a second each way,
        // give a late reply the chance to add an unexpected page before a count is checked.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String noteAt(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        scrollTo(list, position);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    /**
     * With 12 orders, page one brings 10 rows (the total reads 10), scrolling to row 9 brings page
     * two with the other 2, and reaching row 11 asks for page three, which is empty; after that,
     * scrolling to the end again requests no fourth page.
     */
    @Test
    public void pagesLoadAsTheListScrollsUntilAnEmptyPage() throws Exception {
        RecyclerView list = ordersTab("+201090000001", 12);
        settle();
        assertEquals(1, pages);
        assertEquals("10", ((TextView) list.getRootView().findViewById(R.id.total)).getText().toString());
        assertEquals("note 12", noteAt(list, 0));
        scrollTo(list, 9);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("12", ((TextView) list.getRootView().findViewById(R.id.total)).getText().toString());
        assertEquals("note 1", noteAt(list, 11));
        idleUntil(() -> pages == 3);
        scrollTo(list, 0);
        scrollTo(list, 11);
        settle();
        assertEquals(3, pages);
    }

    /**
     * A refresh must clear the list at once, reload page one with the new order on top, and
     * re-enable paging, so row 9 now brings a page two holding the oldest order as row 10.
     */
    @Test
    public void pullToRefreshReloadsTheFirstPageAndPagesOnAfterTheEnd() throws Exception {
        RecyclerView list = ordersTab("+201090000002", 10);
        scrollTo(list, 9);
        settle();
        assertEquals(2, pages); // the empty page 2 ended the list
        placeOrder("fresh");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        scrollTo(list, 0);
        // What the widget does when a pull is released past its distance.
        swipe.setRefreshing(true);
        // The listener field is private, so reflection fires it without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        list.scrollBy(0, 300); // before page 1 is back
        // No rows are laid out, so this scroll cannot request a page from the list the refresh
        // replaced.
        assertEquals(0, list.getChildCount());
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals("fresh", noteAt(list, 0));
        scrollTo(list, 9);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("note 1", noteAt(list, 10));
    }

    /**
     * Status and note are spliced into the JSON unescaped, so they must hold no quotes or
     * backslashes.
     */
    private static OrderResponse order(String status, String note) {
        return new Gson().fromJson("{\"id\":7,\"status\":\"" + status + "\",\"date_created\":\"2024-01-02T10:00:00\","
                + "\"customer_note\":\"" + note + "\"}", OrderResponse.class);
    }

    /** Binds one row of the app's adapter in a list shown on a screen. */
    private static View row(Activity activity, OrderResponse order) {
        // A new adapter and list on each call; setContentView replaces the previous list, and the
        // idle lets the single row lay out before it is returned.
        OrderRecyclerViewAdapter adapter = new OrderRecyclerViewAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setOrderList(Arrays.asList(order));
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /**
     * Failed reads as rejected, cancelled keeps its text but takes the rejected badge, and
     * processing gets the pending badge.
     */
    @Test
    public void badgeFollowsTheStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {{"completed", "completed"}, {"rejected", "rejected"}, {"failed", "rejected"},
                {"cancelled", "cancelled"}, {"delivery", "delivery"}, {"processing", "processing"}};
        int[] badges = {R.drawable.status_success, R.drawable.status_rejected, R.drawable.status_rejected,
                R.drawable.status_rejected, R.drawable.status_delivery, R.drawable.status_pending};
        for (int i = 0; i < cases.length; i++) {
            View row = row(activity, order(cases[i][0], "x"));
            // The status string is the assertion message, naming the failing case.
            assertEquals(cases[i][0], badges[i], shadowOf(row.findViewById(R.id.status).getBackground()).getCreatedFromResId());
            assertEquals(cases[i][1], ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
    }

    /**
     * Two links joined by -!- show the image strip, a single .mp4 link shows the voice control,
     * and other notes show as text; the arrow hides all three.
     */
    @Test
    public void noteShowsAsTextImagesOrVoiceAndTheArrowFoldsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View text = row(activity, order("pending", "two kilos of rice"));
        assertEquals(View.VISIBLE, text.findViewById(R.id.text).getVisibility());
        assertEquals("two kilos of rice", ((TextView) text.findViewById(R.id.text)).getText().toString());
        text.findViewById(R.id.arrow).performClick();
        for (int id : new int[]{R.id.text, R.id.images, R.id.voice})
            assertEquals(View.GONE, text.findViewById(id).getVisibility());
        text.findViewById(R.id.arrow).performClick();
        assertEquals(View.VISIBLE, text.findViewById(R.id.text).getVisibility());

        View images = row(activity, order("pending", "http://127.0.0.1:1/a.jpg-!-http://127.0.0.1:1/b.jpg"));
        RecyclerView strip = images.findViewById(R.id.images);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.getChildAt(1).performClick();
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(SliderImagesView.class.getName(), slider.getComponent().getClassName());
        // The slider receives only the tapped link under the list extra, not the whole note.
        assertEquals("http://127.0.0.1:1/b.jpg", slider.getStringExtra("list"));
        // The same row, recycled for a text order, shows only that order's note.
        RecyclerView shown = (RecyclerView) images.getParent();
        ((OrderRecyclerViewAdapter) shown.getAdapter()).setOrderList(Arrays.asList(order("pending", "salt")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.images).getVisibility());
        assertEquals("salt", ((TextView) shown.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // A folded row scrolled away and back stays folded, and one tap unfolds it.
        OrderResponse[] many = new OrderResponse[30];
        for (int i = 0; i < many.length; i++)
            many[i] = order("pending", "n" + i);
        ((OrderRecyclerViewAdapter) shown.getAdapter()).setOrderList(Arrays.asList(many));
        shadowOf(Looper.getMainLooper()).idle();
        shown.getChildAt(0).findViewById(R.id.arrow).performClick();
        shown.scrollBy(0, 5000);
        shown.scrollBy(0, -5000);
        View folded = shown.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, folded.findViewById(R.id.text).getVisibility());
        folded.findViewById(R.id.arrow).performClick();
        assertEquals(View.VISIBLE, folded.findViewById(R.id.text).getVisibility());

        View voice = row(activity, order("pending", "http://127.0.0.1:1/v.mp4"));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice).getVisibility());
    }

    /**
     * MediaInfo(5000, 0) gives a 5000 ms source that prepares at once: the seek bar's max becomes
     * 5000, after 2100 ms it has moved at least 2000, and once paused it stays put.
     */
    @Test
    public void voiceNotePlaysAndPauses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/v.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = row(activity, order("pending", "http://127.0.0.1:1/v.mp4"));
        ImageView play = row.findViewById(R.id.play);
        SeekBar seekBar = row.findViewById(R.id.SeekBar);
        play.performClick();
        assertEquals(R.drawable.small_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        int played = seekBar.getProgress();
        assertTrue(played >= 2000);
        play.performClick();
        assertEquals(R.drawable.play_record, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A second of looper time lets any update queued before the pause land before the
        // reference value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        played = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(played, seekBar.getProgress());
        play.performClick();
        assertEquals(R.drawable.small_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /**
     * The resource the play button's drawable came from, telling the play and pause icons apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The first note takes 3000 ms to prepare and plays 5000 ms, so 10000 ms ends it and resets
     * the seek bar to 0 and the icon to play. The second tap leaves it mid-playback, 3000 ms
     * preparing plus 1000 ms played, when the row is rebound to another note, which must show idle
     * and, once tapped, set the max to its own 8000 ms.
     */
    @Test
    public void voiceNoteStartsWithoutWaitingEndsIdleAndEachRowPlaysItsOwnNote() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/v.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 3000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/w.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Opening this source throws IOException, so tapping its row must leave the play icon.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:1/x.mp4"), new IOException("offline"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = row(activity, order("pending", "http://127.0.0.1:1/v.mp4"));
        long tapped = SystemClock.uptimeMillis();
        row.findViewById(R.id.play).performClick();
        assertEquals(tapped, SystemClock.uptimeMillis()); // the tap does not wait for the source
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000)); // played to the end
        assertEquals(0, ((SeekBar) row.findViewById(R.id.SeekBar)).getProgress());
        assertEquals(R.drawable.play_record, icon(row));
        row.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // The playing row, handed to another voice order, plays that order's note.
        RecyclerView list = (RecyclerView) row.getParent();
        ((OrderRecyclerViewAdapter) list.getAdapter()).setOrderList(Arrays.asList(order("pending", "http://127.0.0.1:1/w.mp4")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play_record, icon(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8000, ((SeekBar) list.getChildAt(0).findViewById(R.id.SeekBar)).getMax());

        // A note that cannot be opened leaves the control idle.
        View offline = row(activity, order("pending", "http://127.0.0.1:1/x.mp4"));
        offline.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.play_record, icon(offline));
    }

    /**
     * The create listener records each player the app makes; the one started from the orders tab
     * must reach END, the released state, once the profile tab replaces the list.
     */
    @Test
    public void leavingTheOrdersReleasesAPlayingNote() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/v.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        signInAndLoadUser("+201090000003");
        completeProfile("Ali", "Nile St");
        placeOrder("http://127.0.0.1:1/v.mp4");
        openOrders().getChildAt(0).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        main.findViewById(R.id.profile_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * The 401 still fires the observer once, and two settles, about a second, add no second call,
     * so the failure is not retried at once; with the token restored, running the looper brings
     * the single order.
     */
    @Test
    public void aFailingStoreIsAskedAgainAfterAPause() throws Exception {
        signInAndLoadUser("+201090000004");
        completeProfile("Ali", "Nile St");
        placeOrder("note 1");
        String token = Model.getInstance().getWooCommerceUserToken();
        Model.getInstance().setWooCommerceUserToken("x"); // the store answers 401
        RecyclerView list = openOrders();
        settle();
        settle();
        assertEquals(1, pages);
        Model.getInstance().setWooCommerceUserToken(token);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }
}
