// Stand-in for the RecordView library's RecordButton (com.devlomi.record_view): hold to record, slide left
// past the cancel bounds to cancel, release to finish; with listenForRecord off it acts as a plain button.
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {

    private RecordView recordView;
    private boolean listenForRecord = true;
    private boolean recording;
    private float downX;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    public void setOnRecordClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!listenForRecord || recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recording = true;
                downX = event.getRawX();
                recordView.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording && downX - event.getRawX() > recordView.cancelBoundsPx()) {
                    recording = false;
                    recordView.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    recording = false;
                    recordView.finish();
                }
                break;
        }
        return true;
    }
}
