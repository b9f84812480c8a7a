/*
 * Places a cash-on-delivery order whose customer note is the text the user typed. Tapping place
 * order disables the button and calls MakeOrderTransaction, which checks the profile name, the
 * address and that the text is not empty. It then shows loading and a full-screen progress dialog
 * and sends the order that createOrder builds. Each outcome re-enables the button; success opens
 * the success page and closes this screen.
 */
package com.sb.sb_lite.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;
import com.sb.sb_lite.activities.OrderSuccessPage;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderRequest;
import com.sb.sb_lite.models.OrderResponse;
import com.sb.sb_lite.models.SmallMetaDatum;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.networking.ServiceGenerator;
import com.sb.sb_lite.networking.StoreAPIInterface;
import com.sb.sb_lite.networking.TokenType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTextPost extends AppCompatActivity {
    /**
     * Typed order text, read once for the empty check and again as the customer note.
     */
    EditText text;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_order);

        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(v ->
        {
            finish();
        });


        text=findViewById(R.id.text);

        findViewById(R.id.placeOrder).setOnClickListener(view->
        {

            // Disabled before the call so a double tap can't send twice; every return path and
            // callback in MakeOrderTransaction enables it again.
            findViewById(R.id.placeOrder).setClickable(false);
           MakeOrderTransaction();

        });
    }
    void MakeOrderTransaction()
    {
        // Checks run in order: first name, then first billing address line, then the text, each
        // stopping with its own message.
        if (Model.getInstance().getUser().getFirstName().equals("")) {

            Toast.makeText(AddTextPost.this, "please update your name in profile", Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }

        if (Model.getInstance().getUser().getBilling().getAddress1().equals("")) {
            Toast.makeText(AddTextPost.this, "please update your address in profile", Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }

        // Only a completely empty field is rejected; text made only of spaces passes.
        if(text.getText().toString().isEmpty())
        {
            Toast.makeText(this,"text is empty",Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }

        // Loading and the dialog are both shown here and both hidden in each callback.
        App.listener_main.showLoading();
        ShowDialogView(AddTextPost.this);
        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/",
                ModelController.getInstance().getModel().getWooCommerceUserToken(),
                TokenType.WOOCOMMERCETOKEN_TYPE).placeOrder(createOrder()).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // An error status placed no order, so it is handled as a failure.
                if (!response.isSuccessful()) { onFailure(call, null); return; }
                // The field is cleared only once the order is placed; on failure the text stays for a retry.
                text.setText("");
                dialog.dismiss();
                findViewById(R.id.placeOrder).setClickable(true);
                App.listener_main.dismissLoading();
                startActivity(new Intent(AddTextPost.this, OrderSuccessPage.class));
                // finish runs 1550 ms after the success page is started.
                new Handler().postDelayed(
                        () -> AddTextPost.this.finish(),
                        1550);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                App.listener_main.dismissLoading();
                dialog.dismiss();
                findViewById(R.id.placeOrder).setClickable(true);
                Toast.makeText(AddTextPost.this,"Order failed  .. try again",Toast.LENGTH_LONG).show();

            }
        });
    }



    /**
     * Holds the same metadata and payment fields as the image order, but the note is the field's
     * text as typed. A failed version lookup only drops the _version_number entry.
     */
    private OrderRequest createOrder()
    {
        OrderRequest order=new OrderRequest();
        SmallMetaDatum vendorName=new SmallMetaDatum();

        SmallMetaDatum vendor=new SmallMetaDatum();
        vendor.setKey("_vendor");
        vendor.setValue("7618");
        order.getMeta_data().add(vendor);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            SmallMetaDatum smallMetaDatum=new SmallMetaDatum();
            smallMetaDatum.setKey("_version_number");
            smallMetaDatum.setValue(version);
            order.getMeta_data().add(smallMetaDatum);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SmallMetaDatum os=new SmallMetaDatum();
        os.setKey("_os");
        os.setValue("Android "+Build.VERSION.RELEASE+" - "+Build.MANUFACTURER+" "+Build.MODEL);

        order.getMeta_data().add(os);

        vendorName.setKey("_vendor_name");
        vendorName.setValue("Lite");
        order.getMeta_data().add(vendorName);

        order.setCustomerId(Model.getInstance().getUser().getId());
        order.setPaymentMethodTitle("Cash On Delivery");
        order.setPaymentMethod("COD");
        order.setSetPaid(true);
        order.setCustomer_note(text.getText().toString());
        UserData userData=ModelController.getInstance().getModel().getUser();
        // The billing email is replaced with a fixed order address before billing is attached.
        userData.getBilling().setEmail("orders@store.example");
        order.setBilling(userData.getBilling());
        order.setShipping(userData.getShipping());
        return order;

    }

    /**
     * Replaces dialog with a new full-screen, non-cancelable progress dialog; the order callbacks
     * dismiss whichever dialog was stored last.
     */
    public void ShowDialogView(Context context) {
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_item);

        final ImageView imageView = dialog.findViewById(R.id.image);
        Glide.with(context)
                .asGif()
                .load(R.drawable.progress_image)
                .into(imageView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(windowParams);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        dialog.show();
    }
}
