package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Stand-in for the Bugtags crash-report service (com.bugtags.library, not served here): it reports
 * nothing, so its activity hooks do nothing.
 */
public final class Bugtags {

    private Bugtags() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
