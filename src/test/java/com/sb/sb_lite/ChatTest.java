/*
 * Robolectric tests of the two chat screens, run against the database and the store server that
 * Harness sets up. Each test signs in its own phone and saves a profile name. It seeds history by
 * writing bodies and index keys directly, opens a screen, and polls until the list reaches an
 * expected row count. After sending, it reads the database back to check what the screen wrote.
 */
package com.sb.sb_lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.chat.AllUrls;
import com.sb.sb_lite.chat.MessagesActivity;
import com.sb.sb_lite.chat_new.ChatDelivery;
import com.sb.sb_lite.models.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen lets every row be laid out, so findViewHolderForAdapterPosition in rows()
 * finds a holder for each position.
 */
@Config(qualifiers = "h2000dp")
public class ChatTest extends Harness {
    /**
     * Message_Time format: seconds precision with no zone, the same pattern that ago() writes.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d";

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Local time minus the given minutes, as a message time. ago(120) is shown in the list as "2
     * hours ago".
     */
    private static String ago(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                .format(System.currentTimeMillis() - minutes * 60_000L);
    }

    /** Writes a message body, then its key under the chat index; returns the key. */
    private static String seed(String index, String text, String time, String sender) {
        // push() here only makes a new time-ordered key; nothing is stored under it until the last
        // step.
        String key = db(index).push().getKey();
        Map<String, Object> body = new HashMap<>();
        body.put("Message_Text", text);
        body.put("Message_Time", time);
        body.put("isImage", "false");
        body.put("Sender_Id", sender);
        db(AllUrls.GetMessageUrlFromMessageId(key)).setValue(body);
        // The index key is written after the body, so a screen reacting to the new key already
        // finds its body. The entry itself holds only an empty string.
        db(index + "/" + key).setValue("");
        return key;
    }

    private static Object read(String path) {
        // Slot 0 holds the value and slot 1 marks that the callback ran, so an absent node (value
        // null) still ends the wait.
        Object[] value = {null, null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> value[1] != null);
        return value[0];
    }

    /** Each row shown: "me " on the sender side, the text, "|", the time label. */
    private static List<String> rows(Activity activity) {
        // Lets pending layout and binding run before the holders are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            int type = list.getAdapter().getItemViewType(i);
            // Any other view type fails the test, so every row is a text row.
            assertTrue(type == R.layout.senderchat || type == R.layout.receiverchat);
            rows.add((type == R.layout.senderchat ? "me " : "")
                    + ((TextView) row.itemView.findViewById(R.id.messageText)).getText() + "|"
                    + ((TextView) row.itemView.findViewById(R.id.messageTime)).getText());
        }
        return rows;
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    private static String user(String phone) throws Exception {
        signInAndLoadUser(phone);
        completeProfile("Mona", "Cairo");
        return String.valueOf(Model.getInstance().getUser().getId());
    }

    @Test
    public void supportChatShowsGreetingHistoryRepliesAndSends() throws Exception {
        String id = user("+201012120001");
        String index = "All_Massage_Of_Chat/" + id;
        seed(index, "Earlier", ago(120), id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chat_btn).performClick();
        ChatDelivery chat = next(main);
        // The support screen first shows a greeting row with the profile name and an empty time
        // label, then the seeded history on the sender side.
        idleUntil(() -> rows(chat).size() == 2);
        assertTrue(rows(chat).get(0).startsWith("أهلا Mona,"));
        assertTrue(rows(chat).get(0).endsWith("|"));
        assertEquals("me Earlier|2 hours ago", rows(chat).get(1));

        // A message from a sender other than the user, added after the screen opened, appears live
        // on the receiver side.
        seed(index, "How can we help?", ago(5), "store");
        idleUntil(() -> rows(chat).size() == 3);
        assertEquals("How can we help?|5 minutes ago", rows(chat).get(2));

        send(chat, "Where is my order?");
        idleUntil(() -> rows(chat).size() == 4);
        // The message is only seconds old, so the exact count is not fixed.
        assertTrue(rows(chat).get(3).matches("me Where is my order\\?\\|\\d+ seconds? ago"));
        assertEquals("", ((EditText) chat.findViewById(R.id.text)).getText().toString());

        // Three index keys: the seeded history, the seeded reply and the sent message. Each holds
        // an empty string.
        Map<?, ?> keys = (Map<?, ?>) read(index);
        assertEquals(3, keys.size());
        assertTrue(keys.values().stream().allMatch(""::equals));
        Map<?, ?> body = (Map<?, ?>) read("All_Messages/" + new ArrayList<>(keys.keySet()).get(2));
        assertEquals("Where is my order?", body.get("Message_Text"));
        assertEquals("false", body.get("isImage"));
        assertEquals(id, body.get("Sender_Id"));
        assertTrue(((String) body.get("Message_Time")).matches(TIME));
        // Sending also writes a per-user Admin_Inbox summary: the last text, a title built from
        // the profile name, an application field of "2" and the send time.
        Map<?, ?> inbox = (Map<?, ?>) read("Admin_Inbox/" + id);
        assertEquals("Where is my order?", inbox.get("last_Message"));
        assertEquals("Mona's Lite Chat", inbox.get("first_Name"));
        assertEquals("2", inbox.get("application"));
        assertTrue(((String) inbox.get("Time_Sent")).matches(TIME));
    }

    @Test
    public void supportChatDoesNotSendAnEmptyMessage() throws Exception {
        String id = user("+201012120002");
        ChatDelivery chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatDelivery.class));
        // An empty text is not sent. Only the greeting row remains, and read returns null for both
        // nodes because neither was created.
        send(chat, "");
        assertEquals(1, rows(chat).size());
        assertNull(read("All_Massage_Of_Chat/" + id));
        assertNull(read("Admin_Inbox/" + id));
    }

    @Test
    public void supportChatLeftAndOpenedAgainNoLongerFillsTheOldScreen() throws Exception {
        String id = user("+201012120005");
        String key = seed("All_Massage_Of_Chat/" + id, "Earlier", ago(3), id);
        ActivityController<ChatDelivery> left = Robolectric.buildActivity(ChatDelivery.class).setup();
        idleUntil(() -> rows(left.get()).size() == 2);
        left.pause().stop().destroy();
        ChatDelivery chat = launch(new Intent(RuntimeEnvironment.getApplication(), ChatDelivery.class));
        idleUntil(() -> rows(chat).size() == 2);
        send(chat, "Hello");
        // A new send and an edit to an existing body give any listener left from the destroyed
        // screen a chance to add rows. Its list must stay at two rows.
        db("All_Messages/" + key + "/Message_Text").setValue("Earlier, edited");
        idleUntil(() -> rows(chat).size() >= 3);
        assertEquals(2, ((RecyclerView) left.get().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** Seeds a current chat with two history messages and opens the older chat screen. */
    private static MessagesActivity olderChat(String id, String chatId) {
        // Current_Chat tells the older screen which chat id to load. The two seeded messages give
        // one receiver row and one sender row.
        Map<String, Object> current = new HashMap<>();
        current.put("ChatId", chatId);
        current.put("StartTime", ago(60));
        current.put("LastText", "Second");
        current.put("NameOfEmployee", "Sara");
        db(AllUrls.ListenToCurrentChat(id)).setValue(current);
        seed(AllUrls.GetChatAllMessagesUrlById(chatId), "First", ago(60), "store");
        seed(AllUrls.GetChatAllMessagesUrlById(chatId), "Second", ago(59), id);
        return launch(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class));
    }

    @Test
    public void olderChatShowsHistoryThenNewMessagesAndSends() throws Exception {
        String id = user("+201012120003");
        String chatId = "chat" + id;
        MessagesActivity chat = olderChat(id, chatId);
        // Five rows: the greeting, two fixed lines without time labels, then the two seeded
        // messages.
        idleUntil(() -> rows(chat).size() == 5);
        List<String> rows = rows(chat);
        assertTrue(rows.get(0).startsWith("أهلا Mona,"));
        assertEquals(Arrays.asList("مرحبا كيف حالك اليوم ؟|", "كيف اقدر اساعدك ؟|",
                "First|1 hour ago", "me Second|59 minutes ago"), rows.subList(1, 5));

        seed(AllUrls.GetChatAllMessagesUrlById(chatId), "Still there?", ago(1), "store");
        idleUntil(() -> rows(chat).size() == 6);
        assertEquals("Still there?|1 minute ago", rows(chat).get(5));

        send(chat, "Yes");
        idleUntil(() -> rows(chat).size() == 7);
        assertTrue(rows(chat).get(6).startsWith("me Yes|"));
        // Last_Message holds the sent key. The check confirms that key is indexed under the chat
        // with an empty value and has its body under All_Messages.
        String key = (String) read(AllUrls.ListenToChatLastMessage(id));
        assertEquals("", read(AllUrls.GetChatAllMessagesUrlById(chatId) + "/" + key));
        Map<?, ?> body = (Map<?, ?>) read("All_Messages/" + key);
        assertEquals("Yes", body.get("Message_Text"));
        assertEquals(id, body.get("Sender_Id"));
        assertEquals("false", body.get("isImage"));
        // Still seven rows, so the sent message was not added twice.
        assertEquals(7, rows(chat).size());
    }

    @Test
    public void olderChatCallButtonOpensTheDialer() throws Exception {
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        MessagesActivity chat = olderChat(user("+201012120004"), "chatCall");
        chat.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000000", dial.getDataString());
    }
}
