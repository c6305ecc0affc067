/*
 * Shows activity_test, binds its views with Butter Knife and closes itself when the header image
 * is tapped; ApiService arrives through Dagger.
 */
package com.calrolin.advertsales.main;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;

import dagger.android.support.DaggerAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TestActivity extends DaggerAppCompatActivity {
    public static final String TAG = "c.t.a.m.TestActivity";

    public static final String BUNDLE_INSTANCE_ID = "instanceId";
    public static final String BUNDLE_INSTANCE_IDS = "instanceIds";

    @Inject
    ApiService apiService;

    private List<Integer> mInstanceIds = new ArrayList<>();
    private List<Integer> mAllLoadedInstanceIds = new ArrayList<>();

    /**
     * Dispatches on the view id; only iv_header is bound here, and tapping it finishes the
     * activity.
     */
    @OnClick(R.id.iv_header)
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_header:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DaggerAppCompatActivity injects apiService inside super.onCreate, so the field is set
        // once this call returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must follow setContentView, since binding searches the window for iv_header and throws
        // if it is absent.
        ButterKnife.bind(this);
    }

    private void initWebView() {
    }

    private void reloadWebView() {
    }
}
