/*
 * Receives the download broadcast and reads its tenant module id and instance id extras. It logs
 * both ids and passes them to each listener added through addOnRefreshListener, in the order the
 * listeners were added.
 */
package com.calrolin.advertsales.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrolin.advertsales.service.DownloadTaskService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 下载通知broadcast
 *
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";
    /**
     * The list only grows, so a listener added twice is called twice per broadcast.
     */
    private List<OnRefresherListener> mRefresherListenerList = new ArrayList<>();

    public interface OnRefresherListener {
        void refresh(int tenantModuleId, int instanceId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras come through as 0, so listeners must treat 0 as "no id".
        int tenantModuleId = intent.getIntExtra(DownloadTaskService.BUNDLE_TENANT_MODULE_ID, 0);
        int instanceId = intent.getIntExtra(DownloadTaskService.BUNDLE_INSTANCE_ID, 0);
        Timber.tag(TAG).d("tenantModuleId = %d, instanceId = %d", tenantModuleId, instanceId);
        for (OnRefresherListener refresherListener : mRefresherListenerList) {
            refresherListener.refresh(tenantModuleId, instanceId);
        }
    }

    public void addOnRefreshListener(OnRefresherListener listener) {
        mRefresherListenerList.add(listener);
    }
}
