/*
 * Robolectric tests for voice orders, recorded either by holding the record button on MainActivity
 * or on the voice card screen AddVoicePost. For each new recording the app logs its file path
 * under the tag voiceStoragePath. deviceRecords writes bytes to that path and registers their
 * length with the shadow retriever and player. An accepted order uploads the file and puts its
 * download URL in the order's customer note, which assertOrderedRecording fetches and compares
 * byte for byte. Timed UI is moved forward either by idling the looper for a span or, where a
 * counter re-posts itself, by running one task at a time.
 */
package com.sb.sb_lite;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.OrderSuccessPage;
import com.sb.sb_lite.fragments.AddVoicePost;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.OrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceOrderTest extends Harness {

    /**
     * Name and address are completed before MainActivity is built, so orders placed from home pass
     * the profile checks.
     */
    private MainActivity openHome(String phone) throws Exception {
        signInAndLoadUser(phone);
        completeProfile("Omar", "7 Canal St");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private AddVoicePost openVoiceOrder(String phone) throws Exception {
        MainActivity main = openHome(phone);
        // Registers the start sound as a 400 ms clip, because the shadow player needs media info
        // for any source it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/"
                + R.raw.soundis), new ShadowMediaPlayer.MediaInfo(400, 0)); // the start sound
        main.findViewById(R.id.voiceOrder).performClick();
        return next(main);
    }

    private static void touch(View button, int action, float x) {
        // Builds one touch event at the given x, with y fixed at 10. The x value carries the slide
        // position, so a move to a smaller x is what the cancel test uses.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    private static int recordingsStarted() {
        // One voiceStoragePath log line is written for each recording started.
        return ShadowLog.getLogsForTag("voiceStoragePath").size();
    }

    private static File lastRecording() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("voiceStoragePath");
        // The newest log line holds the file path followed by the word path, and removing that
        // word leaves the file path.
        return new File(logs.get(logs.size() - 1).msg.replace(" path", ""));
    }

    /** Plays the device's part: writes the recording at the path the app logged, and describes its length. */
    private static byte[] deviceRecords(String content, int millis) throws Exception {
        // This must run after a recording has started, because the path comes from the last log
        // line.
        File file = lastRecording();
        byte[] bytes = content.getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        // The length is registered under both the file's URI and its plain path, so a lookup by
        // either form finds it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return bytes;
    }

    /** The device's part for a take too short to hold audio: an empty file that its retriever refuses. */
    private static void deviceRecordsNothing() throws Exception {
        File file = lastRecording();
        Files.write(file.toPath(), new byte[0]);
        // setDataSource throws for this file, as it does for a take with no audio.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file)), new IllegalArgumentException("setDataSource failed"));
    }

    private static void assertOrderFailed(Activity screen) {
        // The wait ends on whichever comes first, a toast or a started activity, so an order that
        // wrongly succeeds ends the wait too. The check then requires the failure toast and no
        // activity.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Order failed  .. try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void assertOrderedRecording(byte[] recording) throws Exception {
        List<OrderResponse> orders = storedOrders();
        assertEquals(1, orders.size());
        String url = orders.get(0).getCustomerNote();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/o/.+\\.mp4\\?alt=media"));
        assertArrayEquals(recording, new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .execute().body().bytes());
    }

    /** While recording the counter re-posts itself at once, so tasks are run one by one. */
    private static void runTasksUntil(BooleanSupplier condition) {
        // At most 200 single tasks are run, because a task that re-posts itself at once would keep
        // a full idle from ever returning. The final assert fails if the condition is never
        // reached.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            shadowOf(getMainLooper()).runOneTask();
        assertTrue("not reached", condition.getAsBoolean());
    }

    private static int storedObjects() {
        // Counts the files in the storage directory named by sb.storage.dir, defaulting to
        // sb-storage under the temp directory. A missing directory counts as zero.
        String[] names = new File(System.getProperty("sb.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "sb-storage").getPath())).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void holdRecordsAndReleaseOrdersTheUploadedRecording() throws Exception {
        MainActivity main = openHome("+201060000001");
        View button = main.findViewById(R.id.record_button);
        // Pressing down starts recording at once: textView4 is hidden and one recording path is
        // logged.
        touch(button, MotionEvent.ACTION_DOWN, 300);
        assertEquals(View.GONE, main.findViewById(R.id.textView4).getVisibility());
        assertEquals(1, recordingsStarted());
        byte[] voice = deviceRecords("held voice note", 2000);
        // Two seconds of looper time make the hold longer than one second before it is released.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP, 300);

        assertTrue(next(main) instanceof OrderSuccessPage);
        assertOrderedRecording(voice);
    }

    @Test
    public void slidingAwayCancelsAndAShortHoldIsDropped() throws Exception {
        MainActivity main = openHome("+201060000002");
        View button = main.findViewById(R.id.record_button);
        // The number of stored files before any hold, compared at the end to show that neither
        // take was uploaded.
        int stored = storedObjects();
        touch(button, MotionEvent.ACTION_DOWN, 500);
        deviceRecords("cancelled", 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving from x 500 to 100 slides far enough to cancel. Releasing afterwards orders
        // nothing, and textView4 shows again.
        touch(button, MotionEvent.ACTION_MOVE, 100);
        touch(button, MotionEvent.ACTION_UP, 100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView4).getVisibility());

        // The number of checkStop log lines before the short hold, so the later check can see a
        // new stop.
        int stops = ShadowLog.getLogsForTag("checkStop").size();
        touch(button, MotionEvent.ACTION_DOWN, 300);
        deviceRecordsNothing();
        // Half a second is under one second, so RecordView logs onLessThanSecond, and the recorder
        // must still have been stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(button, MotionEvent.ACTION_UP, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RecordView");
        assertEquals("onLessThanSecond", logs.get(logs.size() - 1).msg);
        assertTrue("recorder stopped", ShadowLog.getLogsForTag("checkStop").size() > stops);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(storedOrders().isEmpty());
        assertEquals(stored, storedObjects());
    }

    @Test
    public void aHoldWithoutTheMicrophoneUploadsNothing() throws Exception {
        MainActivity main = openHome("+201060000006");
        // With RECORD_AUDIO denied, a hold starts no recording and shows no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        View button = main.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP, 300);
        assertEquals(0, recordingsStarted());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHoldOrderTheStoreRefusesIsNoSuccess() throws Exception {
        MainActivity main = openHome("+201060000007");
        Model.getInstance().setWooCommerceUserToken("x"); // stale: the store answers 401
        View button = main.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN, 300);
        deviceRecords("refused", 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP, 300);
        assertOrderFailed(main);
    }

    @Test
    public void turningThePhoneWhileAHoldOrderIsSentStillOrders() throws Exception {
        signInAndLoadUser("+201060000008");
        completeProfile("Omar", "7 Canal St");
        // The controller is kept so that the activity can be recreated while the order is being
        // sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        View button = controller.get().findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN, 300);
        byte[] voice = deviceRecords("turned", 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP, 300);
        // The first dialog shown is held so the test can wait for that same object to close after
        // recreate, then check that the order still reached the store.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        controller.recreate();
        idleUntil(() -> !progress.isShowing());
        assertOrderedRecording(voice);
    }

    @Test
    public void voiceCardRecordsPlaysRecordsAgainAndOrders() throws Exception {
        AddVoicePost screen = openVoiceOrder("+201060000003");
        View bigIcon = screen.findViewById(R.id.big_icon);
        View player = screen.findViewById(R.id.player_container);
        TextView counter = screen.findViewById(R.id.counter);

        // The first click on the big icon starts recording and shows the counter. The path is
        // logged from a queued task, so tasks are run until it appears.
        bigIcon.performClick();
        assertEquals(View.VISIBLE, counter.getVisibility());
        runTasksUntil(() -> recordingsStarted() == 1);
        // Moving the clock three seconds forward lets the re-posting counter show 00:03.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        runTasksUntil(() -> "00:03".contentEquals(counter.getText()));
        deviceRecords("first take", 3000);
        // The second click stops recording: the player replaces the counter, and end_time shows
        // the registered 3000 ms as 00:03.
        bigIcon.performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());

        // Playback: the seek bar spans the recording and follows it.
        bigIcon.performClick();
        SeekBar bar = screen.findViewById(R.id.SeekBar);
        // The third click plays: the seek bar's max is the length in ms. After 2500 ms the
        // progress is between 2000 and 2999, so progress / 1000 = 2, shown as 00:02.
        assertEquals(3000, bar.getMax());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, bar.getProgress() / 1000);
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());

        // Discard and record again.
        screen.findViewById(R.id.small_icon).performClick();
        assertEquals(View.GONE, player.getVisibility());
        runTasksUntil(() -> recordingsStarted() == 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        runTasksUntil(() -> "00:02".contentEquals(counter.getText()));
        byte[] voice = deviceRecords("second take", 2000);
        bigIcon.performClick();
        bigIcon.performClick(); // Play plays the new take
        // A max of 2000 shows the player now uses the second take, not the first take's 3000.
        assertEquals(2000, bar.getMax());

        screen.findViewById(R.id.placeOrder).performClick();
        assertTrue(next(screen) instanceof OrderSuccessPage);
        // The order must carry the second take's bytes.
        assertOrderedRecording(voice);
    }

    @Test
    public void orderWithoutRecordingIsRefused() throws Exception {
        AddVoicePost screen = openVoiceOrder("+201060000004");
        // Ordering with no recording gives the Choose voice toast and leaves the button usable.
        screen.findViewById(R.id.placeOrder).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Choose voice", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.findViewById(R.id.placeOrder).isClickable());
    }

    @Test
    public void aVoiceCardOrderTheStoreRefusesKeepsTheRecording() throws Exception {
        AddVoicePost screen = openVoiceOrder("+201060000009");
        View bigIcon = screen.findViewById(R.id.big_icon);
        bigIcon.performClick();
        runTasksUntil(() -> recordingsStarted() == 1);
        deviceRecords("refused", 2000);
        bigIcon.performClick();
        // The token is broken only after the take is finished, so only the order call fails. The
        // player stays visible and the button stays clickable for a retry.
        Model.getInstance().setWooCommerceUserToken("x");
        screen.findViewById(R.id.placeOrder).performClick();
        assertOrderFailed(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.player_container).getVisibility());
        assertTrue(screen.findViewById(R.id.placeOrder).isClickable());
    }

    @Test
    public void turningThePhoneAfterPlaybackEndsThePlayer() throws Exception {
        AddVoicePost screen = openVoiceOrder("+201060000010");
        View bigIcon = screen.findViewById(R.id.big_icon);
        bigIcon.performClick();
        runTasksUntil(() -> recordingsStarted() == 1);
        deviceRecords("played", 2000);
        bigIcon.performClick();
        bigIcon.performClick(); // play
        screen.recreate();
        // Nothing ticks on for the old screen: the queue empties.
        runTasksUntil(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void recordingStopsItselfAtOneMinuteAndCanBeTakenAgain() throws Exception {
        AddVoicePost screen = openVoiceOrder("+201060000005");
        TextView counter = screen.findViewById(R.id.counter);
        screen.findViewById(R.id.big_icon).performClick();
        runTasksUntil(() -> recordingsStarted() == 1);
        // Registered as 60000 ms, so the player reads 01:00 after the automatic stop.
        deviceRecords("a full minute", 60000);
        // Advancing a full minute reaches the limit: recording stops without a click and the
        // player appears.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        runTasksUntil(() -> screen.findViewById(R.id.player_container).getVisibility() == View.VISIBLE);
        assertEquals("01:00", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
        // The looper going idle shows the counter no longer re-posts itself.
        runTasksUntil(() -> shadowOf(getMainLooper()).isIdle()); // the counter stopped ticking

        // Discarding after the automatic stop still starts a second recording, and its counter
        // starts again from zero: five seconds show 00:05.
        screen.findViewById(R.id.small_icon).performClick();
        runTasksUntil(() -> recordingsStarted() == 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        runTasksUntil(() -> "00:05".contentEquals(counter.getText()));
    }
}
