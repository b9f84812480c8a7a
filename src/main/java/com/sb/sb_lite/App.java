/*
 * Process-wide static state shared across screens: MainActivity registers itself in listener_main,
 * and fromOrder carries an order-completed signal from OrderSuccessPage to MainActivity.onResume.
 */
package com.sb.sb_lite;

import android.app.Application;
import android.graphics.Bitmap;

import com.sb.sb_lite.models.listener.listenerChangeIconBack;
import com.sb.sb_lite.models.listener.which_page_click;

public class App extends Application {
    public static Bitmap image;
    public static which_page_click  listener;
    public static listenerChangeIconBack listener_main;

    public static boolean fromOrder = false;
}
