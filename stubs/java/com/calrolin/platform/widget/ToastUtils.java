package com.calrolin.platform.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's ToastUtils (com.calrolin.platform, not served here).
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows text in a short toast; null (e.g. an exception without message) shows an empty one.
     */
    public static void toast(Context context, String text) {
        Toast.makeText(context, text != null ? text : "", Toast.LENGTH_SHORT).show();
    }
}
