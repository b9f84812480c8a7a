/*
 * Callback that reports the outcome of a user update as one boolean.
 */
package com.sb.sb_lite.models.listener;

public interface IUserDataUpdateObserver {
    public void onUserUpdateStatusChange(boolean status);
}
