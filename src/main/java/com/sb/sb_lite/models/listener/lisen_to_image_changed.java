/*
 * Callback that asks the implementer to remove the image at a position.
 */
package com.sb.sb_lite.models.listener;

public interface lisen_to_image_changed {
    void OnRemoveImage(int position);
}
