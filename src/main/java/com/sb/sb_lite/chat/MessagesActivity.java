/*
 * Shows a support chat for the logged-in user: it loads the user's current chat record, then the
 * messages listed under that chat, and sends new messages typed into the input. Loading runs as
 * nested callbacks: the chat record sets ChatId and starts GetChatMessages, which fetches every
 * listed message body and, once all have answered, appends them through GetNewChatAdded and then
 * starts GetNewMessageAdded. Sending writes the message body under a fresh push key, then indexes
 * that key under the chat, then stores it as the user's last message, each step only after the
 * previous one succeeds. List_Data, the adapter and the list view are shared by all of these
 * callbacks.
 */
package com.sb.sb_lite.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.sb.sb_lite.R;
import com.sb.sb_lite.chat_new.ChatAdapter;
import com.sb.sb_lite.chat_new.NewMessageModel;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class   MessagesActivity extends AppCompatActivity {
    ImageView back;
    ChatAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Read once, when the activity object is constructed; its id keys the current-chat path, the
     * last-message path and the Sender_Id of sent messages.
     */
    UserData main_user = ModelController.getInstance().getModel().getUser();
    /**
     * Backs the adapter; it starts with three greeting entries and only grows, by appending in
     * GetNewChatAdded.
     */
    ArrayList<NewMessageModel> List_Data;
    EditText Comment_Text;
    ImageView imageSend;
    Uri uri;
    /**
     * ChatId stays empty until the current-chat snapshot arrives, and the send handler checks for
     * that; the other three are filled from the same snapshot.
     */
    String ChatId = "", StartTime = "", LastText = "", NameOfEmployee = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);

        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCall();
            }
        });

        // Reads the chat record stored for this user; its ChatId names the message index that
        // every later read and write uses.
        getDataFromServer currentChat = new getDataFromServer(MessagesActivity.this, AllUrls.ListenToCurrentChat(String.valueOf(main_user.getId())));
        try {
            currentChat.Data(new DataFromFirebaseOnGet() {
                // The handler uses List_Data and recyclerView, which are assigned further down in
                // onCreate, so it relies on being called after onCreate has run those lines.
                @Override
                public void onSuccess(DataSnapshot dataSnapshot) {
                    // getValue returns null for a missing child, so a record without these keys
                    // leaves the fields null rather than empty.
                    ChatId = dataSnapshot.child("ChatId").getValue(String.class);
                    StartTime = dataSnapshot.child("StartTime").getValue(String.class);
                    LastText = dataSnapshot.child("LastText").getValue(String.class);
                    NameOfEmployee = dataSnapshot.child("NameOfEmployee").getValue(String.class);


                    // GetNewChatAdded calls adapter.notifyDataSetChanged, so loaded messages can
                    // only be appended once the adapter below has been set.
                    GetChatMessages();
                    adapter = new ChatAdapter(MessagesActivity.this, List_Data);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onCancel(DatabaseError databaseError) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The three fixed greetings, the first of which includes the user's first name, always
        // head the list; loaded messages are appended after them.
        List_Data = new ArrayList<>();
        NewMessageModel messageModel2 = new NewMessageModel();
        messageModel2.setMessage_text("أهلا " + main_user.getFirstName() + ", شكرا لتواصلك مع متجر النخيل. أقدر اساعدك ازاي؟");
        NewMessageModel messageModel = new NewMessageModel();
        messageModel.setMessage_text("مرحبا كيف حالك اليوم ؟");

        NewMessageModel messageModel3 = new NewMessageModel();
        messageModel3.setMessage_text("كيف اقدر اساعدك ؟");
        List_Data.add(messageModel2);
        List_Data.add(messageModel);
        List_Data.add(messageModel3);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Comment_Text = findViewById(R.id.text);
        imageSend = findViewById(R.id.send);
        recyclerView = findViewById(R.id.list);
        recyclerView.setNestedScrollingEnabled(true);
        // Tells the list that its own size does not change with its content, so adding items does
        // not force a relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Anchors the items to the bottom of the view, so a short conversation sits just above the
        // input.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        imageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace is ignored, but the text is stored
                // untrimmed. Nothing is sent before the current-chat snapshot has set ChatId.
                if (!Comment_Text.getText().toString().trim().isEmpty() && !"".equals(ChatId)) {
                    HashMap<String, String> Message_Model = new HashMap<>();
                    Message_Model.put("Message_Text", Comment_Text.getText().toString());
                    Calendar calendar = Calendar.getInstance();
                    // Hour and minute are joined without zero padding, so 09:05 is stored as 9:5.
                    Message_Model.put("Message_Time", calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                    // Every value in the map is a string, including the false image flag.
                    Message_Model.put("isImage", String.valueOf(false));
                    Message_Model.put("Sender_Id", String.valueOf(main_user.getId()));
                    // push().getKey() makes a unique, time-ordered key on the device without a
                    // network call; the same key names both the message body and its index entry.
                    String messageKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                    // The input is cleared before the write is confirmed, and given back if the
                    // message body or its chat index entry cannot be written.
                    Comment_Text.setText("");
                    // First write: the message body under its own key.
                    setDataToServer sendMessage = new setDataToServer(MessagesActivity.this, AllUrls.GetMessageUrlFromMessageId(messageKey), Message_Model);

                    try {
                        sendMessage.Data(new DataFromFirebaseOnAdded() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Second write: an empty-string entry under the chat's message
                                // index, keyed by the message key, which links the stored body to
                                // this chat.
                                setDataToServer sendMessage2 = new setDataToServer(MessagesActivity.this, AllUrls.GetChatAllMessagesUrlById(ChatId) + "/" + messageKey, "");
                                try {
                                    sendMessage2.Data(new DataFromFirebaseOnAdded() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Third write: the message key as this user's last
                                            // message; both its success and its failure are
                                            // ignored, and the input is not restored.
                                            setDataToServer sendMessage3 = new setDataToServer(MessagesActivity.this, AllUrls.ListenToChatLastMessage(String.valueOf(main_user.getId())), messageKey);

                                            try {
                                                sendMessage3.Data(new DataFromFirebaseOnAdded() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {

                                                    }

                                                    @Override
                                                    public void onFailure(Exception e) {

                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            // The index write failed after the body was stored,
                                            // and the typed text is put back into the input.
                                            Comment_Text.setText(Message_Model.get("Message_Text"));
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // The body write failed, so nothing was stored and the typed text
                                // is restored.
                                Comment_Text.setText(Message_Model.get("Message_Text"));
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Reads the index of message keys under ChatId, then fetches each body separately. A counter
     * in a one-element array, which the inner callbacks can change, counts the answers; when it
     * reaches the index size, the collected list is appended in one step and GetNewMessageAdded
     * starts. An empty index skips straight to GetNewMessageAdded. For example, with three keys of
     * which one has no body, the third answer appends two messages.
     */
    public void GetChatMessages() {
        ArrayList<NewMessageModel> list_arr = new ArrayList<>();
        getDataFromServer messageDatabase = new getDataFromServer(MessagesActivity.this, AllUrls.GetChatAllMessagesUrlById(String.valueOf(ChatId)));
        try {
            messageDatabase.Data(new DataFromFirebaseOnGet() {
                @Override
                public void onSuccess(DataSnapshot chatSnapshot) {
                    int[] answered = {0};

                    if (chatSnapshot.getChildrenCount() == 0) {
                        GetNewMessageAdded(String.valueOf(main_user.getId()));
                    } else {
                        for (DataSnapshot dataSnapshot : chatSnapshot.getChildren()) {

                            getDataFromServer message = new getDataFromServer(getApplicationContext(), AllUrls.GetMessageUrlFromMessageId(dataSnapshot.getKey()));
                            try {
                                message.Data(new DataFromFirebaseOnGet() {
                                    @Override
                                    public void onSuccess(DataSnapshot dataSnapshot) {
                                        // A key whose body is missing is skipped but still counted
                                        // toward the total.
                                        if (dataSnapshot.getValue() != null) {
                                            NewMessageModel messageModel = new NewMessageModel(dataSnapshot);

                                            list_arr.add(messageModel);
                                        }
                                        answered[0] = answered[0] + 1;
                                        // Comparing against the index count rather than list_arr's
                                        // size lets the batch finish even when bodies were
                                        // skipped; list_arr holds the messages in the order their
                                        // callbacks ran.
                                        if (answered[0] == chatSnapshot.getChildrenCount()) {
                                            Log.e("TTTOTAL", list_arr.size() + "Size");
                                            GetNewChatAdded(list_arr);
                                            GetNewMessageAdded(String.valueOf(main_user.getId()));
                                        }
                                    }

                                    @Override
                                    public void onCancel(DatabaseError databaseError) {

                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                    }
                }

                @Override
                public void onCancel(DatabaseError databaseError) {
                    Log.e("RESData", databaseError.toString() + "Data");
                }
            });
        } catch (Exception e) {
            Log.e("RESData", e.toString() + "Data");
        }
    }


    /**
     * Asks DataChildLastOne for an entry of the chat's message index and, for each snapshot it
     * delivers, treats the snapshot's key as a message key, fetches that body and appends it as a
     * one-item list.
     */
    public void GetNewMessageAdded(String setId) {
        getDataFromServer getLastChildMessage = new getDataFromServer(MessagesActivity.this, AllUrls.GetChatAllMessagesUrlById(ChatId));
        try {
            getLastChildMessage.DataChildLastOne(new DataFromFirebaseOnGet() {
                @Override
                public void onSuccess(DataSnapshot dataSnapshot) {
                    getDataFromServer messageDatabase = new getDataFromServer(getApplicationContext(), AllUrls.GetMessageUrlFromMessageId(dataSnapshot.getKey()));
                    try {
                        messageDatabase.Data(new DataFromFirebaseOnGet() {
                            @Override
                            public void onSuccess(DataSnapshot dataSnapshot) {
                                ArrayList<NewMessageModel> list = new ArrayList<>();
                                Log.e("RESData", dataSnapshot.toString() + "Data");
                                NewMessageModel messageModel = new NewMessageModel(dataSnapshot);
                                list.add(messageModel);
                                GetNewChatAdded(list);
                            }

                            @Override
                            public void onCancel(DatabaseError databaseError) {

                            }
                        });
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancel(DatabaseError databaseError) {
                    Log.e("RESData", databaseError.toString() + "Data");
                }
            });
        } catch (Exception e) {
            Log.e("RESData", e.toString() + "Data");
        }
    }


    /**
     * Appends to the shared list, redraws the whole list and scrolls to the last row. With the
     * three greetings and two loaded messages, the item count is 5 and the scroll target is
     * position 4. It uses adapter, so the current-chat callback must have set it first.
     */
    public void GetNewChatAdded(ArrayList<NewMessageModel> NwChat) {
        Log.e("Done", NwChat.size() + "Size");
        List_Data.addAll(NwChat);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * ACTION_DIAL only opens the dialer with the fixed number filled in; the user still places the
     * call, so no call permission is needed.
     */
    public void openCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:01000000000"));
        startActivity(intent);
    }
}
