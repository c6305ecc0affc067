/*
 * Debounces a callback on the handler's thread. Each sendDelayMessage call cancels any pending
 * message and schedules a new one 100 ms later. After a burst of calls, PureCallback fires once,
 * 100 ms after the last call.
 */
package com.calrolin.advertsales.utils;

import android.os.Handler;
import android.os.Message;

import timber.log.Timber;

public class DelayHandler extends Handler {
  private static final int MSG_DELAY = 1;
  private PureCallback mCallback;

  public DelayHandler(PureCallback callback) {
    mCallback = callback;
  }

  @Override
  public void handleMessage(Message msg) {
    try {
      super.handleMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Only MSG_DELAY triggers run, and other message codes are ignored.
    switch (msg.what) {
      case MSG_DELAY:
        run();
        break;
    }
  }

  public void sendDelayMessage() {
    // Dropping the pending message is what coalesces repeated calls into a single callback.
    if (hasMessages(MSG_DELAY)) {
      Timber.v("there are some message in buffer, so remove them");
      removeMessages(MSG_DELAY);
    }

    final Message msg = new Message();
    msg.what = MSG_DELAY;
    sendMessageDelayed(msg, 100);
  }

  public void run() {
    if (null != mCallback)
      mCallback.onCallback();
  }
}
