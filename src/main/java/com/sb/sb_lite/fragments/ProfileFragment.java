/*
 * Shows the signed-in user's name, phone and address for editing, switches the app language, logs
 * out and sends profile updates. onCreateView fills the fields from the shared Model user and
 * wires the buttons. The language buttons save the choice under "language" in the "lite"
 * preferences and apply it through setLanguage and setLocale. They then replace this fragment with
 * a new one, so the views inflate again under the new locale. The update button runs
 * UpdateUserData, which builds a request from the three fields and stores the server's reply as
 * the shared user.
 */
package com.sb.sb_lite.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;
import com.sb.sb_lite.activities.LoginNumber;
import com.sb.sb_lite.activities.ProfileSuccessPage;
import com.sb.sb_lite.models.Billing;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.Shipping;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.models.UserUpdateRequest;
import com.sb.sb_lite.networking.ServiceGenerator;
import com.sb.sb_lite.networking.StoreAPIInterface;
import com.sb.sb_lite.networking.TokenType;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    View view;
    EditText address , Name, mobileNumber ;
    /**
     * Snapshot of the shared user taken in onCreateView; null when no user has been stored, in
     * which case the fields stay empty.
     */
    UserData mUser ;
    RadioButton english ;
    RadioButton arabic ;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile, container, false);

        // Hands the refresh icon and the update label to App.listener_main each time the profile
        // view is created.
        App.listener_main.SetupButtonData(R.drawable.refresh, getString(R.string.update));
        mUser = ModelController.getInstance().getModel().getUser();
        // UpdateUserData reads all three fields, so they are found even with no user loaded.
        address = view.findViewById(R.id.address);
        Name = view.findViewById(R.id.name);
        mobileNumber = view.findViewById(R.id.phone);
        if(mUser != null){
            Name.setText(mUser.getFirstName());

            // A null or empty phone clears the field; getBilling() must be non-null here, because
            // it is dereferenced directly.
            String phone = mUser.getBilling().getPhone();
            if (!Strings.isNullOrEmpty(phone)){
                mobileNumber.setText(phone);
            }else {
                mobileNumber.setText("");
            }

            // Reads the same shared user as mUser through ModelController, so this is that user's
            // billing address1.
            address.setText(ModelController.getInstance().getModel().getUser().getBilling().getAddress1());
        }

        english = view.findViewById(R.id.english);
        arabic =  view.findViewById(R.id.arabic);

        // The saved choice wins; with none saved, the device locale's language code is used, so
        // "ar" selects Arabic and any other code, such as "fr", selects English.
        String language =   getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).getString("language", Locale.getDefault().getLanguage());
        if (language.equals("ar")) {
            arabic.setChecked(true);
            english.setChecked(false);
        } else {
            arabic.setChecked(false);
            english.setChecked(true);
        }
        arabic.setOnClickListener(view -> {
            // apply() updates the in-memory preferences at once, so the read on the next line
            // already returns "ar" even while the disk write is pending.
            getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).edit().putString("language", "ar").apply();
            setLanguage(getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).getString("language", ""));
            english.setAlpha(.5f);
            arabic.setAlpha(1);
            Toast.makeText(this.view.getContext(), "تم تغيير اللغة اللي اللغة العربية", Toast.LENGTH_LONG).show();
            setLocale("ar");

            // A fresh ProfileFragment in the R.id.fragment container re-inflates the layout, so
            // strings and layout direction come from the just-updated resources.
            getFragmentManager().beginTransaction().replace(R.id.fragment,new ProfileFragment()).commit();
        });
        english.setOnClickListener(view -> {
            getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).edit().putString("language", "en").apply();
            setLanguage(getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).getString("language", ""));
            arabic.setAlpha(.5f);
            english.setAlpha(1);
            Toast.makeText(this.view.getContext(), "Language changed to English", Toast.LENGTH_LONG).show();

            setLocale("en");
            getFragmentManager().beginTransaction().replace(R.id.fragment,new ProfileFragment()).commit();
        });



        // Logs out by clearing the "logged" flag, opening LoginNumber and finishing the host
        // activity; the cast requires the button's context to be an Activity.
        view.findViewById(R.id.send_btn).setOnClickListener(view1 -> {
            view1.getContext().getSharedPreferences("lite", Context.MODE_PRIVATE).edit().putBoolean("logged", false).apply();

            Intent nextActivity = new Intent(view1.getContext() , LoginNumber.class);
            startActivity(nextActivity);
            ((Activity)view1.getContext()).finish();
        });


        view.findViewById(R.id.updateData).setOnClickListener(view1 -> {
            UpdateUserData();
        });

        return view;
    }
    /**
     * Reads the locale through the single-locale field; setLanguage uses the list-based setter
     * instead from API 24 (N) on.
     */
    public Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }
    public void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale = locale;
    }
    @TargetApi(Build.VERSION_CODES.N)
    public void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }
    /**
     * Sets the process-wide default Locale and writes lan into the resources Configuration,
     * choosing the setter by SDK level. It never calls updateConfiguration, so setLocale must
     * still follow to push the change to the resources.
     */
    public void setLanguage(String lan){
        Locale myLocale = new Locale(lan);
        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            setSystemLocale(config, myLocale);
        else
            setSystemLocaleLegacy(config, myLocale);
        config.setLocale(myLocale);
    }
    /**
     * Pushes the locale and its layout direction to the resources: "ar" gives right-to-left and
     * "en" left-to-right, which the re-inflated fragment then picks up.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        Configuration configuration = getResources().getConfiguration();
        configuration.setLayoutDirection(new Locale(lang));
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }


    /**
     * The one name field fills first and last name in the request, billing and shipping; the phone
     * goes only to billing, the address to both address1 fields. The loading indicator shown first
     * is dismissed on success, HTTP error, network failure, or an exception while building the
     * call.
     */
    void UpdateUserData(){
        App.listener_main.showLoading();

        UserUpdateRequest request = new UserUpdateRequest();
        request.setFirstName(Name.getText().toString());
        request.setLastName(Name.getText().toString());
        Billing billing = new Billing();
        billing.setFirstName(Name.getText().toString());
        billing.setLastName(Name.getText().toString());
        billing.setPhone(mobileNumber.getText().toString());
        billing.setAddress1(address.getText().toString());
        request.setBilling(billing);
        Shipping shipping = new Shipping();
        shipping.setFirstName(Name.getText().toString());
        shipping.setLastName(Name.getText().toString());
        shipping.setAddress1(address.getText().toString());
        request.setShipping(shipping);

        // An exception here, such as a NullPointerException from getUser() when no user is stored,
        // skips the request and only dismisses the loading indicator.
        try {
            Model model = Model.getInstance();
            // Authenticates with the stored WooCommerce user token, which is null until one has
            // been set on the Model.
            StoreAPIInterface userDataInterface = ServiceGenerator.createService(
                    StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/",
                    model.getWooCommerceUserToken(), TokenType.WOOCOMMERCETOKEN_TYPE);
            // The user id fills the request path; enqueue runs the call off the main thread, and
            // Retrofit on Android delivers the callbacks on the main thread.
            Call<UserData> call = userDataInterface.updateUserData(model.getUser().getId().toString(), request);
            call.enqueue(new Callback<UserData>() {
                @Override
                public void onResponse(Call<UserData> call, Response<UserData> response) {
                    // Non-2xx replies go to onFailure with a null Throwable, which onFailure
                    // ignores, so the indicator still closes.
                    if (!response.isSuccessful()) { onFailure(call, null); return; }
                    // Replacing the shared user means the next ProfileFragment created shows the
                    // values the server returned.
                    Model.getInstance().setUser(response.body());
                    App.listener_main.dismissLoading();
                    startActivity(new Intent(view.getContext() , ProfileSuccessPage.class));
                }

                @Override
                public void onFailure(Call<UserData> call, Throwable t) {
                    App.listener_main.dismissLoading();
                }
            });
        } catch (Exception e) {
            App.listener_main.dismissLoading();

        }



    }
}
