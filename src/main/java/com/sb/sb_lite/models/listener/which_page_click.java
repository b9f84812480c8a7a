/*
 * Single-method callback, fired on a page click, that passes no argument.
 */
package com.sb.sb_lite.models.listener;

public interface which_page_click {
    void which_page_click();
}
