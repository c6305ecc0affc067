/*
 * Shows one switch bound to the stored UploadPictureOnlyWifi setting. Its state is loaded from
 * StoreUtils when the view is built, and each toggle writes the new value straight back.
 */
package com.calrolin.advertsales.setting;

import android.widget.Switch;

import butterknife.BindView;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.utils.StoreUtils;

/**
 * Settings: photos are uploaded only on Wi-Fi or on any network.
 */
public class SettingActivity extends AppBaseActivity {

    @BindView(R.id.sw_upload_only_wifi)
    Switch mSwUploadOnlyWifi;

    @Override
    protected int layoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();

        // The stored value is set before the listener is attached, so loading it does not trigger
        // a write back.
        mSwUploadOnlyWifi.setChecked(StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi));
        mSwUploadOnlyWifi.setOnCheckedChangeListener((buttonView, isChecked) ->
                StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, isChecked));
    }
}
