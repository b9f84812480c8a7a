/*
 * Hosts the app's main screen. Bottom buttons swap fragments into the R.id.fragment container,
 * except chats, which opens ChatDelivery as a separate activity. The activity registers itself in
 * App.listener_main so that fragments can switch to orders and show or hide a shared loading
 * dialog. The inMain flag stops repeated taps on the main button from stacking new MainFunctions
 * fragments. App.fromOrder, checked in onResume, jumps to the orders view after an order
 * completes.
 */
package com.sb.sb_lite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;
import com.sb.sb_lite.chat_new.ChatDelivery;
import com.sb.sb_lite.fragments.MainFunctions;
import com.sb.sb_lite.fragments.OrdersActivity;
import com.sb.sb_lite.fragments.ProfileFragment;
import com.sb.sb_lite.models.listener.listenerChangeIconBack;

public class MainActivity extends AppCompatActivity implements listenerChangeIconBack {
    ImageView orders, mainFunctions, profiles, chats;
    /**
     * True while MainFunctions is shown; every other switch clears it.
     */
    boolean inMain = false;
    FrameLayout fragment;
    Dialog                                      dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        orders = findViewById(R.id.orders_btn);
        mainFunctions = findViewById(R.id.main);
        profiles = findViewById(R.id.profile_btn);
        chats = findViewById(R.id.chat_btn);
        // Registered before any fragment is added, so fragments can reach this activity through
        // the static field from their first use.
        App.listener_main = this;
        fragment = findViewById(R.id.fragment);

        mainFunctions.setOnClickListener(view -> {
            if (inMain)
                return;

            inMain = true;


            ReplaceWithFragment(new MainFunctions());


        });



        chats.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ChatDelivery.class);
            startActivity(intent);

        });
        orders.setOnClickListener(view -> {
            inMain = false;

                ReplaceWithFragment(new OrdersActivity());

        });

        profiles.setOnClickListener(view -> {

                inMain = false;

            ReplaceWithFragment(new ProfileFragment());


        });
        // Shows MainFunctions at start; inMain is still false here, so the guard lets the click
        // through.
        mainFunctions.performClick();
    }

    @Override
    public void SetupButtonData(int pos, String SectionName) {
        // Both arguments are ignored; it only clears inMain so the next main tap rebuilds
        // MainFunctions.
        inMain = false;
    }



    @Override
    public void changeFragmentToHome() {
        // Orders replace MainFunctions, so inMain is cleared and the main button works again.
        inMain = false;


        ReplaceWithFragment(new OrdersActivity());

    }
    @Override
    public void showLoading() {
        // The dialog is built on the first call and reused on later calls.
        if (dialog == null)
            ShowDialogView(MainActivity.this);
        else
            dialog.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing if loading was never shown.
        if (dialog != null)
            dialog.dismiss();
    }

    void ReplaceWithFragment(Fragment mFragment) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.fragment, mFragment);

        // Each switch is recorded on the fragment back stack.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void ShowDialogView(Context activity) {
        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_item);
        Glide.with(activity).asGif().load(R.drawable.progress_image).into((ImageView) dialog.findViewById(R.id.image));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wlp);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // OrderSuccessPage sets this flag. Clicking orders runs its listener, and clearing the
        // flag makes the jump happen once per order.
        if (App.fromOrder){
            orders.performClick();
            App.fromOrder = false;
        }



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so Back closes the activity even when fragment back-stack entries
        // remain.
        finish();
    }
}
