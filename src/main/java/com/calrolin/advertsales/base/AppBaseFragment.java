package com.calrolin.advertsales.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import dagger.android.support.DaggerFragment;

/**
 * Base for pages that need a layout bound with ButterKnife and a shared progress dialog, like
 * AppBaseActivity for screens.
 */
public abstract class AppBaseFragment extends DaggerFragment {

    private MaterialDialog mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutRes(), container, false);
        ButterKnife.bind(this, rootView);
        initView(rootView);
        return rootView;
    }

    protected abstract int layoutRes();

    /**
     * Runs once the views are bound; subclasses set up their views here.
     */
    protected void initView(View rootView) {
    }

    public void showProgress() {
        showProgress("加载中...");
    }

    /**
     * Reuses one dialog: the first call builds it, and later calls only change its text and show
     * it again. The user cannot dismiss it; hideProgress must.
     */
    public void showProgress(String content) {
        if (mProgress == null) {
            mProgress = new MaterialDialog.Builder(getContext())
                    .content(content)
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        } else {
            mProgress.setContent(content);
            mProgress.show();
        }
    }

    public void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
