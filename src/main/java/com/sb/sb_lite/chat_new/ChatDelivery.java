/*
 * Chat screen for the logged-in user: it sends messages to Firebase Realtime Database and streams
 * them into a ChatAdapter list. Each user has an index node keyed by push ids under
 * All_Massage_Of_Chat/<userId>, while message bodies live under All_Messages/<key>. readMessages
 * listens on the index and attaches one value listener per key, which appends parsed models to the
 * shared list. sendMassage writes the index entry, the body and an Admin_Inbox summary. onDestroy
 * detaches every listener, using the same paths and the stored listener objects.
 */
package com.sb.sb_lite.chat_new;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sb.sb_lite.R;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ChatDelivery extends AppCompatActivity {
    EditText enterMessage;
    ImageView sendMessage;
    NewMessageModel messageModel;
    UserData userData;
    RecyclerView messagesRecycler;
    ArrayList<NewMessageModel> messageModels;
    ChatAdapter chatAdapter;
    int userId;
    FirebaseDatabase firebaseDatabase;
    ImageView chatBubble;
    /**
     * Same pattern ChatAdapter parses with, pinned to English so the digits and fields read back
     * consistently.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    ImageView back;
    /**
     * Holds the push key of the most recent sent message and is overwritten on each send.
     */
    String globalKey = "";
    /** The listeners readMessages adds, removed in onDestroy; message listeners by message key. */
    ChildEventListener chatListener;
    /**
     * Keyed by message key so onDestroy can rebuild each All_Messages/<key> path for removal.
     */
    HashMap<String, ValueEventListener> messageListeners = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        initializeViews();
    }

    private void initializeViews() {

        enterMessage = findViewById(R.id.text);
        sendMessage = findViewById(R.id.send);

        messageModel = new NewMessageModel();

        messagesRecycler = findViewById(R.id.list);
        // Must be set before readMessages runs, because both the listener path and the sender id
        // use it.
        userId = ModelController.getInstance().getModel().getUser().getId();
        messageModels = new ArrayList<>();

        chatAdapter = new ChatAdapter(this, messageModels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messagesRecycler.setLayoutManager(linearLayoutManager);
        messagesRecycler.setAdapter(chatAdapter);
        back = findViewById(R.id.back);
        // Listeners are registered here, and the greeting is appended to the same list at the end
        // of this method.
        readMessages();

        findViewById(R.id.send).setOnClickListener(v -> {
            if ((!enterMessage.getText().toString().isEmpty())) {
                // sendMassage reads enterMessage twice, so the field is cleared only after it
                // returns.
                sendMassage();
                enterMessage.setText("");
            }
        });
        back.setOnClickListener(v -> {
            onBackPressed();
        });

        // Local greeting shown at the top of the chat
        NewMessageModel model = new NewMessageModel();
        // Built with the no-arg constructor, so it has empty time and image fields and the default
        // sender id, and the adapter shows it as a receiver text bubble without a time.
        model.setMessage_text("أهلا " + ModelController.getInstance().getModel().getUser().getFirstName() + ", شكرا لتواصلك مع Super Lite \n أقدر اساعدك ازاي؟");
        messageModels.add(model);
    }

    public void sendMassage() {

        Date date = Calendar.getInstance().getTime();

        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put("Message_Text", enterMessage.getText().toString());
        // Formatted local time without a zone, parsed back by ChatAdapter to show relative time.
        hashMap.put("Message_Time", simpleDateFormat.format(date));
        hashMap.put("isImage", String.valueOf(false));
        hashMap.put("Sender_Id", String.valueOf(userId));

        // The chat index stores only the key; the message body lives under All_Messages
        globalKey = FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(userId)).push().getKey();
        // Only this entry's key is read later, by onChildAdded. Its value is never used.
        FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(userId)).child(globalKey).setValue("");
        // Written under the same key, so the value listener that onChildAdded attaches for that
        // key receives this map.
        FirebaseDatabase.getInstance().getReference().child("All_Messages").child(globalKey).setValue(hashMap);


        HashMap<String, String> adminHash = new HashMap<>();
        adminHash.put("Time_Sent", simpleDateFormat.format(date));
        adminHash.put("application", "2");
        adminHash.put("first_Name", ModelController.getInstance().getModel().getUser().getFirstName() + "'s Lite Chat");
        adminHash.put("last_Message", enterMessage.getText().toString());
        // setValue replaces the whole Admin_Inbox/<userId> node, so it keeps only the latest
        // message summary for this user.
        FirebaseDatabase.getInstance().getReference().child("Admin_Inbox").child(String.valueOf(userId)).setValue(adminHash);
    }

    public void readMessages() {

        // Fires once for each existing index entry when attached, then once for each new one,
        // including entries this activity sends.
        chatListener = FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(userId)).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                String key = snapshot.getKey();

                // The returned listener is stored so onDestroy can detach it. A repeated key would
                // replace the stored reference.
                messageListeners.put(key, FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each data change appends a new model rather than updating an existing
                        // entry, then refreshes the whole list.
                        messageModel = new NewMessageModel(snapshot);
                        messageModels.add(messageModel);
                        chatAdapter.notifyDataSetChanged();

                        // Scrolls to the last index, which is the entry just appended.
                        messagesRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }));

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal needs the same reference path and listener instance that were registered.
        FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(userId)).removeEventListener(chatListener);
        for (String key : messageListeners.keySet())
            FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).removeEventListener(messageListeners.get(key));
    }
}
