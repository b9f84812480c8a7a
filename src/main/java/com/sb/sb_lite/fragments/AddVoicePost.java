/*
 * Records a short voice clip from the microphone into an MP4 file on external storage, lets the
 * user play it back or discard it and record again, then uploads it to Firebase Storage and places
 * a cash-on-delivery order that carries the clip's download link. The main button has two modes,
 * chosen by whether the player panel is visible: record and stop while it is hidden, play and
 * pause once a take exists. Stopping a recording fills in the panel, and the order button then
 * runs upload, link fetch, order call and success screen in that order. The recorder, player, file
 * path, flags and progress dialog live in fields shared by these callbacks, and two handlers drive
 * the recording counter and the playback seek bar.
 */
package com.sb.sb_lite.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nothing is passed in through the intent; each take is kept only through its file path and the
 * player built on it.
 */
public class AddVoicePost extends AppCompatActivity {
    ImageView big_icon ;
    ImageView small_icon ;
    /**
     * Built by ShowDialogView at the start of each order attempt; the profile checks, both upload
     * failures and both order outcomes dismiss it.
     */
    Dialog dialog;
    /**
     * Non-null only from startAudioRecording to stopAudioRecording, and stopAudioRecording relies
     * on null to do nothing when no take is running.
     */
    MediaRecorder mediaRecorder;

    public AddVoicePost() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
     if (grantResults.length>0){
         int result=grantResults[0];
     }
    }
    /**
     * Returns true at once when access is held or the platform is below API 23; otherwise it
     * raises the prompt with code 1011 and returns false before the user answers, so false means
     * "not yet granted", not "denied".
     */
    public  boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {


                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1011);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Same pattern as the read check, for write access with request code 101.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {


                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_order);
        this.big_icon = findViewById(R.id.big_icon);
        this.small_icon = findViewById(R.id.small_icon);
        // Both checks run for their prompts only; the results are discarded and the screen opens
        // either way.
        isStoragePermissionGranted();
        isStorageReadPermissionGranted();

        ImageView back=findViewById(R.id.back);
        if(back!=null){
            back.setOnClickListener(v -> finish());
        }
        // The button is disabled on tap so repeated taps cannot start parallel uploads; every
        // failure path and the success path enable it again.
        findViewById(R.id.placeOrder).setOnClickListener(v -> {
            findViewById(R.id.placeOrder).setClickable(false);

            // The panel becomes visible only after a recording finished with data, so GONE means
            // there is nothing to send.
            if(findViewById(R.id.player_container).getVisibility()==View.GONE){
                Toast.makeText(this, "Choose voice", Toast.LENGTH_LONG).show();
                findViewById(R.id.placeOrder).setClickable(true);
            }else {
                UploadVoiceToFirebase();
            }
        });

        // Created on the main thread, so the delayed start below runs there too.
        final Handler handler=new Handler();
        // Starts recording once the microphone permission is available
        final Runnable runnable =()->{
            // Marks that the delayed start actually ran; a stop tap inside the 750 ms window finds
            // it false and only cancels the pending start.
            mBooleanIsPressed=true;
            isdowloding=false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("playLastStoredAudio", "SDK_INT");

                if (ContextCompat.checkSelfPermission(AddVoicePost.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e("playLastStoredAudio", "RECORD_AUDIO");

                    // Asks for microphone and write access under code 104; this path starts no
                    // recorder, so the take begins only on a later tap once access is held.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            MY_PERMISSIONS_Micro);
                }
                else {
                    Log.e("playLastStoredAudio", "ELSEstartAudioRecording");
                    startAudioRecording();
                }
            }else {
                Log.e("playLastStoredAudio", "elseelse startAudioRecording");

                startAudioRecording();
            }
        };
        // Record mode while the panel is hidden, playback mode once a take is shown.
        big_icon.setOnClickListener(v -> {
            if(findViewById(R.id.player_container).getVisibility()==View.GONE){
                Log.e("playLastStoredAudio", "if");

                // True from the record tap until the stop tap, which covers the 750 ms before the
                // recorder opens.
                if(isRecording){
                    Log.e("playLastStoredAudio", "isPlaying");

                    if (mBooleanIsPressed){
                        stopAudioRecording();
                    }

                    mBooleanIsPressed=false;
                    // Cancels a start that is still pending; after it has run this removes
                    // nothing.
                    handler.removeCallbacks(runnable);
                    isRecording=false;
                }else {
                    Log.e("playLastStoredAudio", "elseisPlaying");

                    isRecording=true;

                    // The microphone opens 750 ms after the tap, while the cue sound started below
                    // plays at once.
                    handler.postDelayed(runnable,750);

                    MediaPlayer mp = MediaPlayer.create(AddVoicePost.this, R.raw.soundis);
                    // Each cue player releases itself when its sound ends, so repeated taps do not
                    // keep players around.
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    big_icon.setImageResource(R.drawable.pause_record);

                    TextView counter =findViewById(R.id.counter);
                    counter.setVisibility(View.VISIBLE);
                }
        }else {
            Log.e("playLastStoredAudio", "else");

            if (mediaPlayer != null) {

                // The icon shows stop_record while audio plays and start_record while paused or
                // finished.
                if (mediaPlayer.isPlaying()) {
                    stopAudioRecording();
                    mediaPlayer.pause();
                    big_icon.setImageResource(R.drawable.start_record);
                } else {

                    big_icon.setImageResource(R.drawable.stop_record);

                    // After a pause this resumes where it stopped; after completion the player
                    // starts again from the beginning.
                    mediaPlayer.start();

                }
            } else {
                // The first playback tap of a take builds the player; later taps only pause or
                // resume it.
                playLastStoredAudioMusic();
                big_icon.setImageResource(R.drawable.stop_record);
            }
        }


        });
        // Discards the shown take and goes straight into a new recording, the same steps as a
        // first record tap. The old file stays on disk, and voiceStoragePath changes only when the
        // new recorder starts.
        small_icon.setOnClickListener(v -> {

            small_icon.setVisibility(View.GONE);
            findViewById(R.id.player_container).setVisibility(View.GONE);
            // The discarded take's player goes, so the next Play builds one on the new take.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Set so the next main-button tap stops this new take rather than starting another.
            isRecording=true;

            handler.postDelayed(runnable,750);

            MediaPlayer mp = MediaPlayer.create(AddVoicePost.this, R.raw.soundis);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            big_icon.setImageResource(R.drawable.pause_record);

            TextView counter =findViewById(R.id.counter);
            counter.setVisibility(View.VISIBLE);



        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing brings playback back on return, so the seek bar updates and the player end here.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Reset to false only by the stop tap.
     */
    Boolean mBooleanIsPressed=false;
    Boolean isRecording=false;
    Boolean isdowloding=false;
    private static final int RC_SIGN_IN = 123;
    /**
     * Request code used for the combined microphone and write prompt.
     */
    final int  MY_PERMISSIONS_Micro=104;
    /**
     * Recorder calls must come in this order (source, output format, encoder settings, output
     * file, prepare, start); MediaRecorder throws IllegalStateException when they do not. HE-AAC
     * at 48 kbit/s is used from API 16, plain AAC at 64 kbit/s below it, both at 16 kHz.
     */
    private void startAudioRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);


        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mediaRecorder.setAudioEncodingBitRate(48000);
        } else {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(64000);
        }
        mediaRecorder.setAudioSamplingRate(16000);

        // A new time-stamped file for every take; mkdirs creates the LITE folder when missing, and
        // its result is not checked.
        mOutputFile = getOutputFile();
        mOutputFile.getParentFile().mkdirs();
        mediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
        // Playback, the duration lookup and the upload all read this path, so it names the latest
        // take once recording starts.
        voiceStoragePath=mOutputFile.getAbsolutePath();
        Log.e("voiceStoragePath",voiceStoragePath+" path");
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            // uptimeMillis is a monotonic clock, so the counter is not moved by changes to the
            // wall clock.
            startTime = SystemClock.uptimeMillis();
            // A delay of 0 runs the first tick on the next pass of the main loop.
            customHandler.postDelayed(updateTimerThread, 0);
            Log.e("customHandlercustom","worksfine");

        } catch (IOException e) {
            Log.e("customHandlercustom",e.toString());
            // Nothing records, so the screen goes back to its start and the next tap records anew.
            stopAudioRecording();
            isRecording=false;

        }

    }

    /**
     * Ends a take started by the stop tap or by the one-minute timer; with no recorder, for
     * example when the timer already stopped the take, it does nothing.
     */
    private void stopAudioRecording() {
        if (mediaRecorder != null) {
            boolean recorded = true;
            try {
                // stop() throws when called right after start() with no data written, or when
                // prepare() failed. Catching it lets release() still run.
                mediaRecorder.stop();
            } catch (RuntimeException stopExceptionruntime) {
                recorded = false;
            }
            // Release and null come after stop so that the microphone and file are freed even when
            // stop failed.
            mediaRecorder.release();
            mediaRecorder = null;
            // Stopping the ticks here means the counter label reset below is not overwritten by a
            // later tick.
            customHandler.removeCallbacks(updateTimerThread);
            TextView counter =findViewById(R.id.counter);
            counter.setText("00:00");
            counter.setVisibility(View.GONE);
            // Without a recording there is no take to show, play or order.
            if (!recorded) {
                big_icon.setImageResource(R.drawable.start_record);
                return;
            }
            // Showing the panel switches the main button into playback mode and enables ordering.
            findViewById(R.id.player_container).setVisibility(View.VISIBLE);
            small_icon.setVisibility(View.VISIBLE);
            Uri uri = Uri.fromFile(new File(voiceStoragePath));
            // The duration is read back from the finished file, not from the timer, so it matches
            // what will play.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String durationStr = null;
            try {
                // setDataSource throws on an empty or missing file.
                mmr.setDataSource(AddVoicePost.this, uri);
                durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
            } catch (RuntimeException | IOException e) {
                Log.e("stopAudioRecording", e.toString());
            }

            // Missing, unreadable or non-numeric metadata falls back to 0, which shows as "00:00".
            int millSecond = 0;
            // For example, "42350" passes both checks and becomes 42350 ms; an empty or null
            // string keeps 0.
            if (!TextUtils.isEmpty(durationStr) && TextUtils.isDigitsOnly(durationStr))
                millSecond = Integer.parseInt(durationStr);
            TextView end_time = findViewById(R.id.end_time);
            end_time.setText(MainFunctions.getHumanTimeText(millSecond));
            big_icon.setImageResource(R.drawable.start_record);



        }
    }

    private File mOutputFile;

    /**
     * The stamp goes down to milliseconds and uses the US locale so the digits are ASCII; two
     * takes in the same millisecond would get the same name.
     */
    private File getOutputFile() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);

        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/LITE/RECORDING_" + dateFormatter.format(new Date()) + ".mp4");
    }

    /**
     * Null until the first play tap of a take; set back to null when a take is discarded, when
     * prepare fails and in onDestroy.
     */
    MediaPlayer mediaPlayer;
    String voiceStoragePath = "";

    /**
     * Builds and starts a player on the current take; prepare() is synchronous on the main thread,
     * which works here because the source is a local file.
     */
    private void playLastStoredAudioMusic() {
        Log.e("playLastStoredAudio", "1");
        mediaPlayer = new MediaPlayer();

        try {
            // An error here is only logged; prepare() below then fails too.
            mediaPlayer.setDataSource(voiceStoragePath);
            Log.e("playLastStoredAudio", "3");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("mediaPlayer", e.toString());
        }
        try {
            mediaPlayer.prepare();
            Log.e("playLastStoredAudio", "4");
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            Log.e("mediaPlayerprepare", e.toString());
            // An unprepared player cannot start; the next tap builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // The player is kept after completion, so the next tap restarts it from the beginning with
        // the bar and labels already reset.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                SeekBar seekBar=findViewById(R.id.SeekBar);
                seekBar.setProgress(0);
                TextView start_time = findViewById(R.id.start_time);
                start_time.setText("00:00");
                big_icon.setImageResource(R.drawable.start_record);
            }
        });

        // Starts from the beginning even though a freshly prepared player is already there.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        // The duration in ms becomes the seek bar maximum, so positions in ms can be used as
        // progress directly.
        final int duration = mediaPlayer.getDuration();
        Log.e("playLastStoredAudio", "2");
        SeekBar seekBar=findViewById(R.id.SeekBar);
        seekBar.setMax(duration);

        // Updates the seek bar and elapsed time every second
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null) {
                    SeekBar seekBar=findViewById(R.id.SeekBar);
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    int timeInMs = mediaPlayer.getDuration();
                    int showtime = mediaPlayer.getCurrentPosition();
                    // Example: a position of 3725000 ms gives 3725000/3600000 = 1, 3725000/60000 %
                    // 60 = 2 and 3725000/1000 % 60 = 5, shown as "01:02:05".
                    if (timeInMs > 3600000) { // If audio is more than 60 minutes then use hh:mm:ss
                        TextView start_time = findViewById(R.id.start_time);
                        start_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", showtime / 3600000, showtime / 60000 % 60, showtime / 1000 % 60));
                    } else { // use mm:ss
                        TextView start_time = findViewById(R.id.start_time);
                        start_time.setText(MainFunctions.getHumanTimeText(showtime));
                    }
                }

                // Reposted even when no player exists, so the loop keeps ticking and checking for
                // one.
                mHandler.postDelayed(this, 1000);
            }
        });


    }
    private int index=0;
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };
    /**
     * Carries the playback update loop; onDestroy clears everything posted to it.
     */
    private Handler mHandler = new Handler();

    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private long startTime = 0L;
    // Shows the recording time and stops the recording after one minute
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // Time since the recorder started, in ms.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            // No shown code assigns timeSwapBuff, so updatedTime equals the elapsed time.
            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);

            int mins = secs / 60;
            // At 59999 ms, secs is 59 and mins is 0, showing "00:59"; at 60000 ms, mins becomes 1
            // and the take ends, so "00:59" is the last label shown.
            if (mins==1){
                customHandler.removeCallbacks(updateTimerThread);
                stopAudioRecording();
                // Returning skips the repost below, so the counter stops here.
                return;
            }


            secs = secs % 60;

            String secsText = "" + secs;

            String minsText = "" + mins;
            // Zero padding, for example mins 0 and secs 7 become "00:07".
            if (mins < 10) {
                minsText = "0" + mins;

            } if (secs< 10) {
                secsText = "0" + secs;

            }

            TextView counter=findViewById(R.id.counter);
            counter.setText(minsText + ":" + secsText);
            // A delay of 0 reposts on every pass of the main loop, so the label is refreshed as
            // often as the main thread allows, not once a second.
            customHandler.postDelayed(this, 0);

        }

    };

    /**
     * Carries only the recording timer; stopAudioRecording removes its tick.
     */
    private Handler customHandler = new Handler();

    /**
     * The progress dialog appears first, then a non-empty first name and billing address are
     * required before any network work starts.
     */
    void UploadVoiceToFirebase() {
        ShowDialogView(AddVoicePost.this);

        if(Model.getInstance().getUser().getFirstName().equals("")){
            Toast.makeText(AddVoicePost.this,"please update your name in profile",Toast.LENGTH_LONG).show();
            dialog.dismiss();
            findViewById(R.id.placeOrder).setClickable(true);
            return ;
        }
        if(Model.getInstance().getUser().getBilling().getAddress1().equals("")){
            Toast.makeText(AddVoicePost.this,"please update your address in profile",Toast.LENGTH_LONG).show();
            dialog.dismiss();
            findViewById(R.id.placeOrder).setClickable(true);
            return ;
        }
        App.listener_main.showLoading();
        // push().getKey() creates a unique key on the client with no network round trip, and it
        // names the stored file.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();

        Uri file = Uri.fromFile(new File(voiceStoragePath));
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // The clip is stored at the bucket root as "<key>.mp4".
        final StorageReference storeref = storageRef.child(id + ".mp4");
        // A failed upload and a failed link fetch end the same way.
        OnFailureListener failed = exception -> {
            App.listener_main.dismissLoading();
            dialog.dismiss();
            findViewById(R.id.placeOrder).setClickable(true);
        };
        // The upload runs first, then the download link is fetched, then the order is placed with
        // that link; a failure at either Firebase step calls the shared listener.
        storeref.putFile(file)
                .addOnSuccessListener(taskSnapshot -> storeref.getDownloadUrl().addOnSuccessListener(uri -> {
                    MakeOrderTransaction(uri.toString());


                }).addOnFailureListener(failed))
                .addOnFailureListener(failed);
    }
    /**
     * Places the order through the store's REST client, authenticated with the token kept in the
     * model.
     */
    void MakeOrderTransaction(String download) {

        StoreAPIInterface service = ServiceGenerator.createService(
                StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v3/",
                ModelController.getInstance().getModel().getWooCommerceUserToken(),
                TokenType.WOOCOMMERCETOKEN_TYPE
        );

        Call<OrderResponse> call = service.placeOrder(createOrder(download));
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // A non-2xx reply goes through onFailure with a null throwable, so it gets the
                // same toast; onFailure never reads the throwable.
                if (!response.isSuccessful()) { onFailure(call, null); return; }
                dialog.dismiss();
                App.listener_main.dismissLoading();
                findViewById(R.id.placeOrder).setClickable(true);
                // Puts the screen back into record mode before the success page opens.
                findViewById(R.id.player_container).setVisibility(View.GONE);
                findViewById(R.id.counter).setVisibility(View.GONE);
                small_icon.setVisibility(View.GONE);
                big_icon.setImageResource(R.drawable.play_record);
                Intent intent = new Intent(AddVoicePost.this, OrderSuccessPage.class);
                startActivity(intent);
                // The success page starts first and this activity finishes 1550 ms later.
                new Handler().postDelayed(() -> finish(), 1550);

            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                App.listener_main.dismissLoading();
                dialog.dismiss();
                Toast.makeText(AddVoicePost.this, "Order failed  .. try again", Toast.LENGTH_LONG).show();
                findViewById(R.id.placeOrder).setClickable(true);

            }
        });
    }

    /**
     * Builds the order body from metadata entries (a vendor id, the app version name, a platform
     * and device string and a vendor name), cash-on-delivery payment marked as paid, and the
     * customer's billing and shipping details. The clip reaches the order only through the
     * customer note, which holds the download link.
     */
    private OrderRequest createOrder(String download) {
        OrderRequest order = new OrderRequest();
        SmallMetaDatum smallMetaDatum = new SmallMetaDatum();
        smallMetaDatum.setKey("_vendor");
        smallMetaDatum.setValue("7618");
        order.getMeta_data().add(smallMetaDatum);
        // When the package lookup fails, the version entry is skipped and the other entries are
        // still added.
        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            smallMetaDatum = new SmallMetaDatum();
            smallMetaDatum.setKey("_version_number");
            smallMetaDatum.setValue(versionName);
            order.getMeta_data().add(smallMetaDatum);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        smallMetaDatum = new SmallMetaDatum();
        smallMetaDatum.setKey("_os");
        smallMetaDatum.setValue("Android " + Build.VERSION.RELEASE + " - " + Build.MANUFACTURER + " " + Build.MODEL);
        order.getMeta_data().add(smallMetaDatum);

        smallMetaDatum = new SmallMetaDatum();
        smallMetaDatum.setKey("_vendor_name");
        smallMetaDatum.setValue("Lite");
        order.getMeta_data().add(smallMetaDatum);

        order.setPaymentMethodTitle("Cash On Delivery");
        order.setPaymentMethod("COD");
        // The customer id comes from Model, while billing and shipping below come from the user
        // held by ModelController.
        order.setCustomerId(Model.getInstance().getUser().getId());

        order.setSetPaid(true);
        order.setCustomer_note(download);
        UserData userData = ModelController.getInstance().getModel().getUser();
        // The billing email is replaced on the model's billing object before it is attached to the
        // order.
        userData.getBilling().setEmail("orders@mail.example");
        order.setBilling(userData.getBilling());
        order.setShipping(userData.getShipping());

        return order;
    }

    /**
     * Shows a full-screen, non-cancelable dialog with an animated GIF loaded by Glide and stores
     * it in the dialog field, replacing any earlier one; the upload and order callbacks dismiss it
     * through that field.
     */
    public void ShowDialogView(Context context){
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_item);
        ImageView imageView = dialog.findViewById(R.id.image);
        Glide.with(context)
                .asGif()
                .load(R.drawable.progress_image)
                .into(imageView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(wlp);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity= Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }
}
