// Stand-in for the hold-to-record widget RecordView (com.devlomi.record_view): shows the elapsed time and
// the slide-to-cancel text while RecordButton is held, and reports the outcome to an OnRecordListener.
package com.devlomi.record_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordView extends LinearLayout {

    private final TextView timeText;
    private final TextView slideText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBoundsDp;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        timeText = new TextView(context);
        slideText = new TextView(context);
        slideText.setPadding(32, 0, 0, 0);
        addView(timeText);
        addView(slideText);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setCancelBounds(float dp) {
        cancelBoundsDp = dp;
    }

    public void setSlideToCancelText(String text) {
        slideText.setText(text);
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketListener = listener;
    }

    float cancelBoundsPx() {
        return cancelBoundsDp * getResources().getDisplayMetrics().density;
    }

    void start() {
        startTime = SystemClock.elapsedRealtime();
        setVisibility(VISIBLE);
        handler.removeCallbacks(tick);
        tick.run();
        if (recordListener != null) recordListener.onStart();
    }

    void cancel() {
        handler.removeCallbacks(tick);
        if (recordListener != null) recordListener.onCancel();
        // Calls the basket listener right away, with no basket animation first, unlike the
        // library's RecordView, which calls it when its cancel animation has ended.
        if (basketListener != null) basketListener.onAnimationEnd();
    }

    void finish() {
        handler.removeCallbacks(tick);
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) return;
        if (elapsed >= 1000) {
            recordListener.onFinish(elapsed);
        } else {
            recordListener.onLessThanSecond();
        }
    }
}
