// Stand-in for the RecordView library's (com.devlomi.record_view) listener called after a cancelled recording.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
