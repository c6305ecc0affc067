package com.calrolin.advertsales.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import dagger.android.support.DaggerFragment;

/**
 * Base for pages that need a layout bound with ButterKnife and the host screen's progress dialog,
 * like AppBaseActivity for screens.
 */
public abstract class AppBaseFragment extends DaggerFragment {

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

    /**
     * The progress dialog is the host screen's, an AppBaseActivity's.
     */
    public void showProgress() {
        ((AppBaseActivity) getActivity()).showProgress();
    }

    public void showProgress(String content) {
        ((AppBaseActivity) getActivity()).showProgress(content);
    }

    public void hideProgress() {
        ((AppBaseActivity) getActivity()).hideProgress();
    }
}
