/*
 * Lets the user collect photos from the gallery or the camera, shows them in a list, uploads each
 * one to Firebase Storage and then places a cash-on-delivery order whose customer note carries the
 * download links. The two lists url_saved and bitmaps back the adapter, and every add, remove and
 * clear touches both at the same index. The list is a horizontal row for one image and a
 * two-column grid for more. Pressing place order runs UploadImageToFirebase, which disables the
 * button, checks the profile and uploads. Once every link is back it calls MakeOrderTransaction,
 * and each path that ends the attempt re-enables the button.
 */
package com.sb.sb_lite.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;
import com.sb.sb_lite.activities.OrderSuccessPage;
import com.sb.sb_lite.adapters.OrderImageRecycler;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.OrderRequest;
import com.sb.sb_lite.models.OrderResponse;
import com.sb.sb_lite.models.SmallMetaDatum;
import com.sb.sb_lite.models.UserData;
import com.sb.sb_lite.models.listener.lisen_to_image_changed;
import com.sb.sb_lite.networking.ServiceGenerator;
import com.sb.sb_lite.networking.StoreAPIInterface;
import com.sb.sb_lite.networking.TokenType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddImagePost extends AppCompatActivity implements lisen_to_image_changed {

    int position = 0;
    Dialog dialog;
    ImageView camera;
    /**
     * Absolute path of the file the camera writes into. It is set by createImageFile before the
     * camera starts, read back in the camera branch of onActivityResult, and kept across
     * recreation through the instance state.
     */
    String url_to_save;
    ImageView gallery;
    RecyclerView recyclerView;
    /**
     * Decoded images and their source paths, kept index for index; both lists are handed to the
     * adapter, which is notified after each change.
     */
    ArrayList<Bitmap> bitmaps;
    ArrayList<String> url_saved;
    OrderImageRecycler adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_order);
        // The camera's file survives this screen being recreated while the camera is open.
        if (savedInstanceState != null)
            url_to_save = savedInstanceState.getString("url_to_save");
        // Each check asks only when the permission is not yet granted, and nothing waits for the
        // answer, so the buttons are wired regardless.
        isStoragePermissionGranted();
        isCameraGranted();
        camera=findViewById(R.id.camera);
        gallery=findViewById(R.id.gallery);
        bitmaps = new ArrayList<>();
        url_saved = new ArrayList<>();
        ImageView back=findViewById(R.id.back);
        recyclerView = findViewById(R.id.list);
        // Starts as a horizontal row; onActivityResult switches to a two-column grid once there is
        // more than one image.
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddImagePost.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new OrderImageRecycler(url_saved, bitmaps, this, AddImagePost.this);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(v ->
        {
            finish();
        });


        findViewById(R.id.placeOrder).setOnClickListener(view->
        {

            // An empty list only shows a hint; UploadImageToFirebase checks url_saved again on its
            // own.
            if(bitmaps.size()==0)
                Toast.makeText(AddImagePost.this,"Choose image",Toast.LENGTH_LONG).show();
            else
                UploadImageToFirebase();

        });


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureFromCamera();
            }
        });



        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });
    }




    /**
     * Request code 22 routes the pick back to the gallery branch of onActivityResult, and
     * EXTRA_MIME_TYPES narrows the picker to JPEG and PNG.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 22);
    }



    /**
     * createImageFile runs before the intent is built, so url_to_save already names the target
     * file when the camera returns with code 33. The FileProvider URI lets the camera app write
     * into this app's pictures folder. Any exception, such as a failed file creation or a URI the
     * provider can't produce, is logged and no camera starts.
     */
    private void captureFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.sb.sb_lite.fileprovider",createImageFile()));
            startActivityForResult(intent, 33);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExceptionException",e.toString());
        }
    }


    /**
     * Creates an empty .jpg in the app's external pictures folder, named JPEG_ plus a
     * yyyyMMdd_HHmmss timestamp, with random digits added by createTempFile so two shots in the
     * same second get distinct files. It records the path in url_to_save as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        url_to_save = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving both lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 22:
                    // Only the gallery branch reads data; the camera branch goes by url_to_save,
                    // because a capture with EXTRA_OUTPUT may return no image in data.
                    Uri selectedImage = data.getData();
                    Bitmap bm;
                    position = url_saved.size();
                    try {
                        // Loads the full-size bitmap through the content resolver. An IOException
                        // skips both adds, but the layout refresh below still runs.
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        // Added only with its bitmap, so both lists stay in step.
                        url_saved.add(getPath(selectedImage));
                        bitmaps.add(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // One image keeps the horizontal row, and two or more switch to a two-column
                    // grid; for example, a third pick gives size 3 and a grid of two rows.
                    if (url_saved.size() == 1) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddImagePost.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        adapter.notifyDataSetChanged();
                    } else {
                        GridLayoutManager manager = new GridLayoutManager(AddImagePost.this, 2);
                        recyclerView.setLayoutManager(manager);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 33:
                    // Decodes the file the camera just wrote at full size, then keeps a 500x500
                    // filtered copy that ignores the aspect ratio. The stored path is the file
                    // path, not a content URI.
                    File f = new File(url_to_save);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    final Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                    // A photo that can't be decoded is not added.
                    if (bitmap == null)
                        break;
                    position = url_saved.size();
                    url_saved.add(url_to_save);
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
                    bitmaps.add(bmp);
                    if (url_saved.size() == 1) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddImagePost.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        adapter.notifyDataSetChanged();
                    } else {
                        GridLayoutManager manager = new GridLayoutManager(AddImagePost.this, 2);
                        recyclerView.setLayoutManager(manager);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, reading the first
     * row of the query. Without a cursor, a DATA column or a value in it, the URI itself is kept.
     */
    private String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(AddImagePost.this, uri, projection, null, null, null);
        // loadInBackground runs the query on the calling thread, so this lookup happens
        // synchronously on the UI thread.
        Cursor cursor = loader.loadInBackground();
        if (cursor == null)
            return uri.toString();
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String result = column_index < 0 || !cursor.moveToFirst() ? null : cursor.getString(column_index);
            return result == null ? uri.toString() : result;
        } finally {
            // Closed in finally so the cursor is released even when reading the column throws.
            cursor.close();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url_to_save", url_to_save);
    }

    @Override
    public void OnRemoveImage(int position) {
        url_saved.remove(position);
        bitmaps.remove(position);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddImagePost.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();
    }


    public void isStoragePermissionGranted() {
        // Asks for read access only while it is not granted; the answer arrives in
        // onRequestPermissionsResult under code 101.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    101);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }
        }
    }

    public void isCameraGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    122);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        122);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    void UploadImageToFirebase()
    {

        // Disabled first so repeat taps can't start a second upload; each early return below
        // enables it again.
        findViewById(R.id.placeOrder).setClickable(false);

        // The profile must have a first name and a first billing address line before anything is
        // uploaded.
        if (Model.getInstance().getUser().getFirstName().equals("")) {

            Toast.makeText(AddImagePost.this, "please update your name in profile", Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }

        if (Model.getInstance().getUser().getBilling().getAddress1().equals("")) {
            Toast.makeText(AddImagePost.this, "please update your address in profile", Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }

        if(url_saved.size()==0)
        {
            Toast.makeText(this,"please select image first",Toast.LENGTH_LONG).show();
            findViewById(R.id.placeOrder).setClickable(true);
            return;
        }


        // Paired with dismissLoading in the upload failure listener and in both order callbacks.
        App.listener_main.showLoading();


        // Each upload's link goes at its own index, and the order is placed once all have arrived.
        final String[] url_all=new String[bitmaps.size()];
        final int[] arrived={0};
        // Shared by the upload step and the download-link step of every image; it hides loading,
        // re-enables the button and tells the user to retry.
        OnFailureListener failed = e -> {
            App.listener_main.dismissLoading();
            findViewById(R.id.placeOrder).setClickable(true);
            Toast.makeText(AddImagePost.this,"Upload failed  .. try again",Toast.LENGTH_LONG).show();
        };
        for(int i=0;i<bitmaps.size();i++) {

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            Bitmap bitmap = bitmaps.get(i);
            // Each image is compressed in memory to JPEG at quality 25. Camera images are already
            // 500x500, while gallery images go at full size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos2);
            byte[] data=baos2.toByteArray();


            // push().getKey() creates a unique key on the client without writing anything to the
            // database; here it serves only as the storage file name.
            String randomKey = FirebaseDatabase.getInstance().getReference().push().getKey();
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(randomKey+".jpg");

            // Captures this loop index so each link lands in its image's own slot, whatever order
            // the uploads finish in.
            final int finalI = i;
            UploadTask uploadTask = storageReference.putBytes(data);
            // A successful upload then requests the download URL; a failure at either step goes to
            // failed.
            uploadTask.addOnSuccessListener(taskSnapshot -> storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    url_all[finalI] = uri.toString();
                    // image links are joined with "-!-" into the order note, in the order chosen
                    if(++arrived[0] == url_all.length)
                    {
                        // With three images, the third link to arrive makes arrived 3 equal to
                        // length 3, and the order is placed with a note such as a-!-b-!-c.
                        MakeOrderTransaction(TextUtils.join("-!-", url_all));
                    }


                }
            }).addOnFailureListener(failed)).addOnFailureListener(failed);

        }


    }




    /**
     * Shows the full-screen progress dialog, builds the order around the joined links and sends it
     * through the store API with the user's store token. Both callbacks dismiss that dialog and
     * the loading view.
     */
    void MakeOrderTransaction(String text)
    {
        ShowDialogView(AddImagePost.this);
        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/",
                ModelController.getInstance().getModel().getWooCommerceUserToken(),
                TokenType.WOOCOMMERCETOKEN_TYPE).placeOrder(createOrder(text)).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // An error status placed no order, so it is handled as a failure.
                if (!response.isSuccessful()) { onFailure(call, null); return; }
                dialog.dismiss();
                findViewById(R.id.placeOrder).setClickable(true);
                App.listener_main.dismissLoading();
                // After success both lists are emptied and a new adapter is set over them. The
                // success page then opens, and this screen finishes 1550 ms later.
                url_saved.clear();
                bitmaps.clear();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddImagePost.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                adapter = new OrderImageRecycler(url_saved, bitmaps, AddImagePost.this,AddImagePost.this);
                recyclerView.setAdapter(adapter);

                startActivity(new Intent(AddImagePost.this, OrderSuccessPage.class));
                new Handler().postDelayed(
                        () -> AddImagePost.this.finish(),
                        1550);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                App.listener_main.dismissLoading();
                dialog.dismiss();
                findViewById(R.id.placeOrder).setClickable(true);
                Toast.makeText(AddImagePost.this,"Order failed  .. try again",Toast.LENGTH_LONG).show();

            }
        });
    }



    /**
     * Builds metadata entries for _vendor, the app's version name, the OS and device text, and the
     * vendor name. It sets cash-on-delivery payment marked as paid, attaches the user's id,
     * billing and shipping, and makes text the customer note. If the package lookup fails, the
     * version entry is left out and the rest is still sent.
     */
    private OrderRequest createOrder(String text)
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
        // Produces text of the form "Android <release> - <manufacturer> <model>".
        os.setValue("Android "+Build.VERSION.RELEASE+" - "+Build.MANUFACTURER+" "+Build.MODEL);

        order.getMeta_data().add(os);

        vendorName.setKey("_vendor_name");
        vendorName.setValue("Lite");
        order.getMeta_data().add(vendorName);

        order.setPaymentMethodTitle("Cash On Delivery");
        order.setPaymentMethod("COD");
        order.setSetPaid(true);
        order.setCustomerId(Model.getInstance().getUser().getId());
        order.setCustomer_note(text);
        UserData userData=ModelController.getInstance().getModel().getUser();
        // The billing email is replaced with a fixed order address before billing is attached to
        // the order.
        userData.getBilling().setEmail("orders@mail.example");
        order.setBilling(userData.getBilling());
        order.setShipping(userData.getShipping());
        return order;

    }

    /**
     * Builds a new non-cancelable, title-less dialog on each call and stores it in dialog, which
     * the order callbacks dismiss. It plays the progress GIF through Glide.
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

        // Copies the current window attributes first, so only width, height and gravity change,
        // making the dialog fill the screen.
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
