package com.calrolin.advertsales.setting;

import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.utils.StoreUtils;

/**
 * Settings: photos are uploaded only on Wi-Fi or on any network, and the app's version.
 */
public class SettingActivity extends AppBaseActivity {

    @BindView(R.id.sw_upload_only_wifi)
    Switch mSwUploadOnlyWifi;
    @BindView(R.id.tv_version)
    TextView mTvVersion;

    @Override
    protected int layoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();

        mSwUploadOnlyWifi.setChecked(StoreUtils.<Boolean>getConfig(StoreUtils.Config.UploadPictureOnlyWifi));
        mSwUploadOnlyWifi.setOnCheckedChangeListener((buttonView, isChecked) ->
                StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, isChecked));
        mTvVersion.setText("版本：" + StoreUtils.<String>getConfig(StoreUtils.Config.NativeVersionName));
    }
}
