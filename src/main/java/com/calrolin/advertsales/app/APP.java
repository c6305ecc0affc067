package com.calrolin.advertsales.app;

import com.blankj.utilcode.util.Utils;
import com.calrolin.advertsales.di.DaggerAppComponent;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.NetWorkUtils;
import com.calrolin.advertsales.utils.StoreUtils;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import timber.log.Timber;

/**
 * Sets up the static helpers every screen and service reads, then lets DaggerApplication inject
 * itself with the app's component.
 */
public class APP extends DaggerApplication {

    @Override
    public void onCreate() {
        StoreUtils.setContext(this);
        Constant.setContext(this);
        NetWorkUtils.setContext(this);
        DbHelper.init(this);
        // utilcode's ToastUtils shows its toasts through the application given here
        Utils.init(this);
        if (StoreUtils.isInDebug(this)) {
            Timber.plant(new Timber.DebugTree());
        }
        super.onCreate();
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerAppComponent.builder().application(this).build();
    }
}
