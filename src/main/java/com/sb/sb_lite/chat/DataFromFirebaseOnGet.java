/*
 * Receives the result of a database read: the data snapshot, or the error if the read is
 * cancelled.
 */
package com.sb.sb_lite.chat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface DataFromFirebaseOnGet {

    void onSuccess(DataSnapshot dataSnapshot);

    void onCancel(DatabaseError databaseError);
}
