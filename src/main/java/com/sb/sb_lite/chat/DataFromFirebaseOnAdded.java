/*
 * Receives the outcome of a database write: either success or the exception that made it fail.
 */
package com.sb.sb_lite.chat;

public interface DataFromFirebaseOnAdded {

    void onSuccess(Void aVoid);

    void onFailure(Exception e);
}
