/*
 * Wraps one Realtime Database path and hands its contents to a DataFromFirebaseOnGet callback,
 * either as one snapshot of the whole node or as a stream of children added later. reference()
 * resolves the same path from the root on each call. DataChildLastOne works in two steps in a
 * fixed order. A one-time read records the keys already present, then a child listener filters
 * those keys out. This is needed because Firebase replays every existing child through
 * onChildAdded when such a listener is attached.
 */
package com.sb.sb_lite.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the node at url and reports through DataFromFirebaseOnGet.
 */
public class getDataFromServer {

    private Context context;

    private String url;

    public getDataFromServer(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Reads the node once.
     */
    public void Data(DataFromFirebaseOnGet dataFromFirebaseOnGet) throws JSONException {
        // Fires once with the current value. A node that does not exist still arrives here, as a
        // snapshot with a null value.
        reference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                dataFromFirebaseOnGet.onSuccess(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dataFromFirebaseOnGet.onCancel(error);
            }
        });
    }

    /**
     * Reports each child added to the node after this call, once; the children already there are
     * skipped.
     */
    public void DataChildLastOne(DataFromFirebaseOnGet dataFromFirebaseOnGet) throws JSONException {
        reference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot existing) {
                // Example: children a and b exist, then c is pushed. onChildAdded fires for a, b
                // and c, but only c reaches onSuccess.
                Set<String> keys = new HashSet<>();
                for (DataSnapshot child : existing.getChildren())
                    keys.add(child.getKey());
                // The listener is attached only after the key set is complete. Attaching it first
                // would let the replayed old children through with an empty set.
                reference().addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                        // The key set is never updated, so a child removed and later re-added
                        // under an old key is not reported.
                        if (!keys.contains(snapshot.getKey()))
                            dataFromFirebaseOnGet.onSuccess(snapshot);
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
                        dataFromFirebaseOnGet.onCancel(error);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dataFromFirebaseOnGet.onCancel(error);
            }
        });
    }

    /**
     * Each call builds a new reference. A url with slashes is taken as nested path segments.
     */
    private DatabaseReference reference() {
        return FirebaseDatabase.getInstance().getReference().child(url);
    }
}
