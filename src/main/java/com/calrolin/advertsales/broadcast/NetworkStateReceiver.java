/*
 * Shows a short toast whenever it receives a broadcast and NetWorkUtils reports no connection. The
 * intent's action is never read, so every delivered broadcast triggers the same check.
 */
package com.calrolin.advertsales.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calrolin.advertsales.utils.NetWorkUtils;

/**
 * 网络状态变化通知：网络断开时提示用户
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetWorkUtils.isNetworkConnected()) {
            Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
