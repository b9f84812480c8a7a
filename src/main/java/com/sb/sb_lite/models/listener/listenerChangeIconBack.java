/*
 * Callback to set a button icon and title, go home and toggle loading.
 */
package com.sb.sb_lite.models.listener;

public interface listenerChangeIconBack {

    void SetupButtonData(int icon, String titleSearch);
    void changeFragmentToHome();
    public void showLoading();

    public void dismissLoading();

}
