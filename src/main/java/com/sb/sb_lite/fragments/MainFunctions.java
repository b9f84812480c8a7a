/*
 * Home screen fragment with four order routes: separate text, image and voice screens, plus a
 * phone dialer. It also has a hold-to-record button that turns a voice note into an order. Holding
 * starts a MediaRecorder that writes an MP4 file to external storage. Releasing stops the
 * recorder, then, if a recorder was running, shows a full-screen progress dialog, checks the
 * profile, uploads the file to Firebase Storage, fetches its download URL and places an order
 * through Retrofit. The fields mediaRecorder, voiceStoragePath and dialog carry state between
 * these steps, so stop must follow start and the dialog must exist before any callback dismisses
 * it.
 */
package com.sb.sb_lite.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFunctions extends Fragment {

    /**
     * The four cards on the layout, each wired in onCreateView to one way of ordering.
     */
    CardView text ,call ,voice , image  ;
    /**
     * Progress dialog built by ShowDialogView; the upload failure listener and both order
     * callbacks dismiss it, so it must be created before the upload starts.
     */
    Dialog dialog ;
    //voice

    Boolean mBooleanIsPressed = false , isPlaying=false ,isdowloding = false;
    /**
     * Non-null only while a take is recording: startAudioRecording sets it, a failed prepare and
     * stopAudioRecording clear it, and onFinish reads it to decide whether there is anything to
     * upload.
     */
    MediaRecorder mediaRecorder ;
    /**
     * Absolute path of the last output file, kept after the recorder is released so the duration
     * read and the upload open the same file.
     */
    String voiceStoragePath = "" ;

    private long startTime = 0L;

    private Handler customHandler = new Handler();

    private Handler mHandler = new Handler();
    private int i;
    long updatedTime = 0L ,timeSwapBuff = 0L , timeInMilliseconds = 0L;
    /**
     * Request code for the microphone plus storage prompt made when a hold starts without the
     * microphone permission.
     */
    final int MY_PERMISSIONS_Micro = 104;
    View view ;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.voice_main, container, false);
        text = view.findViewById(R.id.textOrder);
        voice = view.findViewById(R.id.voiceOrder);
        image = view.findViewById(R.id.imageOrder);
        call = view.findViewById(R.id.callUs);

        // Both checks only prompt when a permission is missing and do not wait for the answer, so
        // the screen keeps building while the dialog is open.
        isStoragePermissionGranted();
        isStorageReadPermissionGranted();


        text.setOnClickListener(view -> {
            // requireNonNull throws if the fragment is no longer attached when the card is tapped.
            Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), AddTextPost.class));
        });
        image.setOnClickListener(view -> {
            Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), AddImagePost.class));
        });
        voice.setOnClickListener(view -> {
            Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), AddVoicePost.class));
        });
        call.setOnClickListener(view -> {
            openCall();
        });


        // Must run after view is assigned above, because handleOnHoldRecording looks up its views
        // through it.
        handleOnHoldRecording();

        return view;
    }

    //region Handle recording
    public void handleOnHoldRecording() {
        final RecordView recordView = view.findViewById(R.id.record_view);
        RecordButton recordButton = view.findViewById(R.id.record_button);
        // Binds the button to this RecordView so its hold gestures reach the listener set below.
        recordButton.setRecordView(recordView);
        recordButton.setListenForRecord(true);
        TextView orderVoiceOrText = view.findViewById(R.id.textView4);

        recordButton.setOnRecordClickListener(v -> {
            recordView.setVisibility(View.VISIBLE);
        });

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                // Hides the hint text while holding; onCancel and onFinish show it again.
                orderVoiceOrText.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("playLastStoredAudio", "SDK_INT");
                    // Without the microphone permission this press only requests it, together with
                    // storage write, and starts no recorder, so the user has to hold again after
                    // granting.
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.e("playLastStoredAudio", "RECORD_AUDIO");
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_Micro);
                    } else {
                        Log.e("playLastStoredAudio", "ELSEstartAudioRecording");
                        startAudioRecording();
                    }
                } else {
                    Log.e("playLastStoredAudio", "elseelse startAudioRecording");
                    startAudioRecording();
                }
            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                Log.d("RecordView", "onCancel");
                orderVoiceOrText.setVisibility(View.VISIBLE);
                // Stops and releases the recorder but uploads nothing.
                stopAudioRecording();
            }

            @Override
            public void onFinish(long recordTime) {
                // A press that only asked for the permission started no recorder, so it has nothing
                // to upload.
                boolean recorded = mediaRecorder != null;
                stopAudioRecording();

                // For example, recordTime 65000 gives "01:05"; the text is only logged.
                String time = getHumanTimeText(recordTime);
                Log.d("RecordView", "onFinish");
                orderVoiceOrText.setVisibility(View.VISIBLE);

                if (recorded)
                    UploadVoiceToFirebase();

                Log.d("RecordTime", time);
            }

            @Override
            public void onLessThanSecond() {
                //When the record time is less than One Second
                Log.d("RecordView", "onLessThanSecond");
                // A take that is too short is stopped and never uploaded.
                stopAudioRecording();
            }
        });

        recordView.setCancelBounds(100);
        recordView.setSlideToCancelText(getString(R.string.slice_to_cancel));

        recordView.setOnBasketAnimationEndListener(() -> Log.d("RecordView", "Basket Animation Finished"));
    }

    /**
     * Formats the length as minutes and seconds, e.g. 65000 ms gives "01:05". Minutes do not wrap
     * at the hour, so 3725000 ms gives "62:05".
     */
    public static String getHumanTimeText(long milliseconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }
    //endregion

    public void openCall(){
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:0100000000"));
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0){
            int result = grantResults[0];
        }
    }

    /**
     * Returns true at once below Android M, where permissions are granted at install. Otherwise it
     * returns the current state and, if the permission is missing, requests READ_EXTERNAL_STORAGE
     * with code 1011 without waiting for the answer.
     */
    public boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {


                ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1011);
                return false;
            }
        } else {
            return true;
        }
    }



    //region start recording

    private void startAudioRecording() {

        // Each take gets a new recorder. MediaRecorder requires this order: source, format,
        // encoder settings, output file, then prepare and start. Setting them in any other order
        // throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Jelly Bean and later encode HE-AAC at 48 kbps, older releases plain AAC at 64 kbps; both
        // sample at 16 kHz.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mediaRecorder.setAudioEncodingBitRate(48000);
        } else {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(64000);
        }
        mediaRecorder.setAudioSamplingRate(16000);

        File file = getOutputFile();
        // Creates the LITE folder if it is missing; if it cannot be created, the failure surfaces
        // later as an IOException from prepare.
        file.getParentFile().mkdirs();
        mediaRecorder.setOutputFile(file.getAbsolutePath());


        voiceStoragePath = file.getAbsolutePath();


        Log.e("voiceStoragePath", voiceStoragePath + " path");


        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // If prepare throws, the recorder is released and cleared, so finishing uploads
            // nothing.
            startTime = SystemClock.uptimeMillis();

        } catch (IOException e) {
            Log.e("customHandlerCustom", e.toString());
            mediaRecorder.release();
            mediaRecorder = null;
        }


    }

    private File getOutputFile() {
        // Millisecond precision gives each take its own file name, so successive recordings do not
        // overwrite each other; Locale.US keeps the digits ASCII.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LITE/"
                + "RECORDING_" + dateFormat.format(new Date()) + ".mp4");
    }

    //endregion

    //region stop recording
    private void stopAudioRecording() {
        // Does nothing when no recorder is running, so calling it after a failed or never-started
        // take has no effect.
        if (mediaRecorder != null) {


            try {
                Log.e("checkStop", "Stopped!");
                // MediaRecorder.stop throws a RuntimeException when no valid data was captured, as
                // with a very short press; it is caught so release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException stopException) {
                Log.e("checkStop ", stopException.toString());
            }


            Log.e("checkStop", "Stop !!");
            // Release frees the microphone and native resources, and clearing the field marks that
            // no take is running.
            mediaRecorder.release();
            mediaRecorder = null;

            // Reads the duration, in milliseconds as text, from the file just written.
            Uri myUri = Uri.fromFile(new File(voiceStoragePath));
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            String duration = null;
            try {
                // An empty or missing file, left by a take stopped at once or a failed prepare,
                // makes setDataSource throw.
                retriever.setDataSource(getActivity(), myUri);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
            } catch (RuntimeException | IOException e) {
                Log.e("checkStop ", e.toString());
            }
            // A missing or non-numeric duration ends here, before parseInt could throw
            // NumberFormatException.
            if (TextUtils.isEmpty(duration) || !TextUtils.isDigitsOnly(duration)) {
                return;
            }

            final int seconds = Integer.parseInt(duration);


        }
    }
    //endregion

    //region upload voice into Firebase
    void UploadVoiceToFirebase() {

        // The dialog is shown before the checks, so each early return below has to dismiss it.
        ShowDialogView(getActivity());



      // A profile with an empty first name or an empty first billing address line gets a toast
      // instead of an order; the user and its billing must be non-null here or this throws.
      if (Model.getInstance().getUser().getFirstName().equals("") ){
            dialog.dismiss();
            Toast.makeText(getActivity(),"please update your name in profile",Toast.LENGTH_LONG).show();
            return;
        }

      if (Model.getInstance().getUser().getBilling().getAddress1().equals("")){
            dialog.dismiss();
            Toast.makeText(getActivity(),"please update your address in profile",Toast.LENGTH_LONG).show();
            return;
        }

        //  makeTransaction


        App.listener_main.showLoading();
        // push().getKey() generates a unique key on the device without writing to the database; it
        // names the stored file, as in <key>.mp4 at the storage root.
        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        String key = mFirebaseDatabase.push().getKey();

        // The file written by the most recent startAudioRecording.
        Uri file = Uri.fromFile(new File(voiceStoragePath));
        StorageReference voiceRef = FirebaseStorage.getInstance().getReference().child(key + ".mp4");


        // The steps run in order: upload, then fetch the download URL, then place the order. If
        // the upload or the URL fetch fails, both the loading view and the dialog are closed.
        OnFailureListener failed = exception -> {
            App.listener_main.dismissLoading();
            dialog.dismiss();
        };
        voiceRef.putFile(file).addOnSuccessListener(  taskSnapshot -> {
            voiceRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // The download URL, not the storage path, is what the order carries as its
                    // customer note.
                    MakeOrderTransaction(uri.toString());

                }
            }).addOnFailureListener(failed);
        }).addOnFailureListener(failed);
    }
    //endregion

    //region Show Loading Dialog
    public void ShowDialogView(Context context) {
        // Neither back press nor an outside touch can cancel it, so it closes only where code
        // calls dismiss.
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_item);
        ImageView imageView = dialog.findViewById(R.id.image);
        // Glide plays the animated GIF into the dialog's image view.
        Glide.with(context).asGif().load(R.drawable.progress_image).into(imageView);

        // Copies the current window attributes and sets width and height to MATCH_PARENT, so the
        // dialog fills the screen with its content centered.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(lp);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        dialog.show();

    }
    //endregion

    //region make woo commerce order transaction
    void MakeOrderTransaction(String audioUrl) {
        // A new Retrofit service is built for each order, authenticated with the stored store
        // token and the given token type.
        StoreAPIInterface apiInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/", ModelController.getInstance().getModel().getWooCommerceUserToken(), TokenType.WOOCOMMERCETOKEN_TYPE);
        Call<OrderResponse> call = apiInterface.placeOrder(createOrder(audioUrl));
        // enqueue runs the request off the main thread and delivers both callbacks on the main
        // thread, so the dialog and views can be touched there.
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // Retrofit calls onResponse for any HTTP reply; an error status is a failed order.
                if (!response.isSuccessful()) { onFailure(call, null); return; }

                dialog.dismiss();
                App.listener_main.dismissLoading();
                // A fragment detached meanwhile, e.g. by turning the phone, has no activity to
                // start the page from.
                if (!isAdded()) return;
                startActivity(new Intent(getActivity(), OrderSuccessPage.class));

            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {

                // Also reached from onResponse for an unsuccessful HTTP status, with t null in
                // that case.
                App.listener_main.dismissLoading();

                dialog.dismiss();
                if (isAdded())
                    Toast.makeText(getActivity(), "Order failed  .. try again", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Builds the order from the current user. Its meta data holds the vendor id, the app version,
     * a device description and the vendor name. Payment is cash on delivery, and the voice note
     * URL is the customer note.
     */
    private OrderRequest createOrder(String audioUrl) {
        OrderRequest orderRequest = new OrderRequest();



        SmallMetaDatum smallMetaDatum = new SmallMetaDatum();
        SmallMetaDatum vendor = new SmallMetaDatum();




        vendor.setKey("_vendor");
        vendor.setValue("7618");

        // A new OrderRequest must already hold a list in getMeta_data, because entries are added
        // to it directly.
        orderRequest.getMeta_data().add(vendor); //vendor ID



               // Stays empty if the package lookup fails.
               String version = "";

                try {
                     // The dialog's context stays when the fragment was detached during the upload.
                     PackageInfo pInfo = dialog.getContext().getPackageManager().getPackageInfo(dialog.getContext().getPackageName(), 0);
                     version = pInfo.versionName;
                    SmallMetaDatum versionNumber = new SmallMetaDatum();
                    versionNumber.setKey("_version_number");
                    versionNumber.setValue(version);
                    orderRequest.getMeta_data().add(versionNumber); //version number
                 } catch (PackageManager.NameNotFoundException e) {
                     // When the lookup fails, only the version entry is left out; the rest of the
                     // order is still built.
                     e.printStackTrace();
                 }




        SmallMetaDatum os = new SmallMetaDatum();
        os.setKey("_os");
        // Gives text of the form "Android <release> - <manufacturer> <model>", built from the
        // Build constants.
        os.setValue("Android "+ Build.VERSION.RELEASE + " - " + Build.MANUFACTURER +" " + Build.MODEL);

        orderRequest.getMeta_data().add(os); //os



        smallMetaDatum.setKey("_vendor_name");
        smallMetaDatum.setValue("Lite");

        orderRequest.getMeta_data().add(smallMetaDatum); //vendor name


        orderRequest.setPaymentMethodTitle("Cash On Delivery");
        orderRequest.setPaymentMethod("COD");

        orderRequest.setCustomerId(Model.getInstance().getUser().getId());
        orderRequest.setSetPaid(true);
        // The recording reaches the order only through this note, which holds its download URL.
        orderRequest.setCustomer_note(audioUrl);


        // The billing email and second address line are set before billing is attached, and the
        // second line repeats the device description.
        UserData user = ModelController.getInstance().getModel().getUser();
        user.getBilling().setEmail("orders@shop.example");
        user.getBilling().setAddress2("Android "+ Build.VERSION.RELEASE + " - " + Build.MANUFACTURER +" " + Build.MODEL);
        orderRequest.setBilling(user.getBilling());
        orderRequest.setShipping(user.getShipping());

        return orderRequest;
    }
    //endregion


    public boolean isStoragePermissionGranted() {
        // Follows the same pattern as the read check: true below M, otherwise the current state,
        // requesting WRITE_EXTERNAL_STORAGE with code 101 when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 101);
                return false;
            }
        } else {
            return true;
        }
    }



}
