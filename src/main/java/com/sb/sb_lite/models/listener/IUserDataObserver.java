/*
 * Callback that signals user data is ready, passing no argument with it.
 */
package com.sb.sb_lite.models.listener;

public interface IUserDataObserver {
    public void onUserDataReady();
}
