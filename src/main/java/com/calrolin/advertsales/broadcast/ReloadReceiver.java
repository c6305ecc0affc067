/*
 * Receives the reload broadcast for an edited instance and reads its ids under the ActivityHelper
 * extra keys. It logs both ids and calls every listener registered through addOnReloadListener
 * with them.
 */
package com.calrolin.advertsales.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrolin.advertsales.main.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 编辑实例reload通知
 */
public class ReloadReceiver extends BroadcastReceiver {
    private static final String TAG = "ReloadReceiver";
    /**
     * Listeners are kept strongly in insertion order; each addition means one reload call per
     * broadcast.
     */
    private List<OnReloadListener> mReloadListenerList = new ArrayList<>();

    public interface OnReloadListener {
        void reload(int tenantModuleId, int instanceId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent extra yields 0 rather than failing.
        int tenantModuleId = intent.getIntExtra(ActivityHelper.BUNDLE_TENANT_MODULE_ID, 0);
        int instanceId = intent.getIntExtra(ActivityHelper.BUNDLE_INSTANCE_ID, 0);
        Timber.tag(TAG).d("tenantModuleId = %d, instanceId = %d", tenantModuleId, instanceId);
        for (OnReloadListener refreshListener : mReloadListenerList) {
            refreshListener.reload(tenantModuleId, instanceId);
        }
    }

    public void addOnReloadListener(OnReloadListener listener) {
        mReloadListenerList.add(listener);
    }
}
