/*
 * Acts as the common base for the app's screens. It inflates the subclass layout, binds views and
 * wires a toolbar back button. When the launching intent names a tenant module found in the local
 * store, it builds an ActivityHelper whose callback exposes this activity, its fragment manager,
 * its shared CompositeDisposable and the injected ApiService. Every request started here adds its
 * subscription to that one CompositeDisposable, which onDestroy clears. requestMenuInfo first
 * refreshes the stored extension fields, then fetches the menu and one tenant module per menu
 * entry before reporting back.
 */
package com.calrolin.advertsales.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bugtags.library.Bugtags;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.main.ActivityHelper;
import com.calrolin.advertsales.model.local.ExtensionFieldEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.response.ExtensionFieldInfoResponse;
import com.calrolin.advertsales.model.response.MenuInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.DbHelper;

import dagger.android.support.DaggerAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

public abstract class AppBaseActivity extends DaggerAppCompatActivity {

    /**
     * Holds every subscription started here or through the ActivityHelper callback, so a single
     * clear in onDestroy stops all pending results.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Created on the first showProgress call and reused after that; it is null until then.
     */
    private MaterialDialog mProgress;

    /**
     * Assigned through AppBaseActivity_MembersInjector.injectApiService when the activity is
     * injected; every request method depends on it.
     */
    @Inject
    ApiService apiService;

    /**
     * Stays null when the intent is missing or names no stored tenant module, so callers must
     * null-check it, as onActivityResult does.
     */
    protected ActivityHelper mActivityHelper;

    protected TenantModuleEntity mTenantModuleEntity;
    protected boolean mIsOfflineSupport;
    /**
     * Defaults to 0 when the intent carries no module id, and that 0 is still passed to
     * TenantModuleEntity.query.
     */
    protected int mTenantModuleId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the bound views exist, and before
        // initView so findViewById can locate the back button.
        setContentView(layoutRes());
        ButterKnife.bind(this);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            mIsOfflineSupport = intent.getBooleanExtra(ActivityHelper.BUNDLE_OFFLINE_SUPPORT, false);
            mTenantModuleId = intent.getIntExtra(ActivityHelper.BUNDLE_TENANT_MODULE_ID, 0);
            // A null result here leaves mActivityHelper unset for the whole life of the activity.
            mTenantModuleEntity = TenantModuleEntity.query(mTenantModuleId);
            if (mTenantModuleEntity != null) {
                // Each callback method forwards to this activity, so the helper uses this
                // activity's disposables and API service rather than its own.
                mActivityHelper = new ActivityHelper(mTenantModuleEntity, mIsOfflineSupport, new ActivityHelper.ICallback() {
                    @Override
                    public Activity getActivity() {
                        return AppBaseActivity.this;
                    }

                    @Override
                    public Context getContext() {
                        return AppBaseActivity.this;
                    }

                    @Override
                    public String getPackageName() {
                        return AppBaseActivity.this.getPackageName();
                    }

                    @Override
                    public FragmentManager getSupportFragmentManager() {
                        return AppBaseActivity.this.getSupportFragmentManager();
                    }

                    @Override
                    public CompositeDisposable getCompositeDisposable() {
                        return AppBaseActivity.this.mCompositeDisposable;
                    }

                    @Override
                    public void startActivity(Intent intent) {
                        AppBaseActivity.this.startActivity(intent);
                    }

                    @Override
                    public void startActivityForResult(Intent intent, int requestCode) {
                        AppBaseActivity.this.startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public ApiService getApiService() {
                        return AppBaseActivity.this.apiService;
                    }
                });
            }
        }
    }

    /**
     * Subclasses return the layout resource that onCreate inflates.
     */
    protected abstract int layoutRes();

    /**
     * Layouts without a toolbar_back view are skipped; subclasses that override this should call
     * super to keep the back button working.
     */
    protected void initView() {
        View backView = findViewById(R.id.toolbar_back);
        if (backView != null) {
            backView.setOnClickListener(view -> finish());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to Bugtags first; the return value comes only from the
        // superclass.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void showProgress() {
        showProgress("加载中...");
    }

    /**
     * The dialog is indeterminate and cannot be cancelled by the user, so only hideProgress closes
     * it; later calls reuse it and replace its text.
     */
    public void showProgress(String content) {
        if (mProgress == null) {
            mProgress = new MaterialDialog.Builder(this)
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

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and disposes the in-flight requests before the activity goes away,
        // so the request callbacks in this class do not run afterwards.
        hideProgress();
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at the result; the superclass sees it only when there
        // is no helper or the helper returns false.
        boolean isHandled = mActivityHelper != null && mActivityHelper.onActivityResult(requestCode, resultCode, data);
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reports null to the callback on success and an error message otherwise; the stored fields
     * are replaced only when the server returns a non-empty list.
     */
    protected void requestExtensionFields(Callback<Void, String> callback) {
        apiService.getExtensionFields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mCompositeDisposable::add)
                .subscribe(new BaseObserver<ExtensionFieldInfoResponse>() {
                    @Override
                    protected void onSuccess(ExtensionFieldInfoResponse extensionFieldInfoResponse) {
                        List<ExtensionFieldInfoResponse.ExtensionFieldInfo> fieldInfoArray = extensionFieldInfoResponse.getData();
                        if (fieldInfoArray != null && !fieldInfoArray.isEmpty()) {
                            try {
                                // Running the delete and the insert in one transaction means a
                                // failed insert rolls back the delete, which leaves the previous
                                // fields in place.
                                DbHelper.getDaoSession().callInTx(() -> {
                                    ExtensionFieldEntity.deleteAll();
                                    ExtensionFieldEntity.insert(fieldInfoArray);
                                    return null;
                                });
                                callback.onCallback(null);
                            } catch (Exception e) {
                                Timber.e(e);
                                callback.onCallback(e.getMessage());
                            }
                        } else {
                            // A missing or empty list counts as an error and leaves the stored
                            // fields untouched.
                            callback.onCallback("属性信息为空！");
                        }
                    }

                    @Override
                    protected void onFailure(String errorMessage) {
                        callback.onCallback(errorMessage);
                    }
                });
    }

    /**
     * The menu request starts once the extension-field callback fires, on success and on error
     * alike. The callback gets the menu list after all module requests finish, or null when the
     * menu is empty or its request fails.
     */
    protected void requestMenuInfo(Callback<Void, List<MenuInfoResponse.MenuInfo>> callback) {
        requestExtensionFields(error -> {
            apiService.getMenuInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(mCompositeDisposable::add)
                    .subscribe(new BaseObserver<MenuInfoResponse>() {
                        @Override
                        protected void onSuccess(MenuInfoResponse menuInfoResponse) {
                            List<MenuInfoResponse.MenuInfo> menuInfoArray = menuInfoResponse.getData();
                            // The module table is cleared before the modules are fetched again, so
                            // it stays empty when the menu list is empty.
                            TenantModuleEntity.deleteAll();
                            if (menuInfoArray != null && !menuInfoArray.isEmpty()) {
                                // Shared by all module requests; calls back once every request has finished
                                BaseObserver<TenantModuleInfoResponse> tempObserver = new BaseObserver<TenantModuleInfoResponse>() {
                                    // Counts completions of either kind. For example, with 3 menu
                                    // entries, two successes and one failure bring it to 3 and
                                    // trigger the callback once.
                                    int count = 0;

                                    @Override
                                    protected synchronized void onSuccess(TenantModuleInfoResponse tenantModuleInfoResponse) {
                                        TenantModuleInfoResponse.TenantModuleInfo moduleInfo = tenantModuleInfoResponse.getData();
                                        if (moduleInfo != null) {
                                            TenantModuleEntity.insert(TenantModuleEntity.generateByTenantModuleInfo(moduleInfo));
                                        }
                                        doFinally();
                                    }

                                    @Override
                                    protected void onFailure(String errorMessage) {
                                        doFinally();
                                    }

                                    private synchronized void doFinally() {
                                        count += 1;
                                        if (count == menuInfoArray.size()) {
                                            // Passes the full menu list, including entries whose
                                            // module request failed or returned no data.
                                            callback.onCallback(menuInfoResponse.getData());
                                        }
                                    }
                                };

                                // Each menu entry gets its own request, and all of them share
                                // tempObserver; completions arrive on the main thread in any
                                // order.
                                for (MenuInfoResponse.MenuInfo menuInfo : menuInfoArray) {
                                    apiService.getTenantModuleById(menuInfo.getTenantModuleId())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnSubscribe(mCompositeDisposable::add)
                                            .subscribe(tempObserver);
                                }
                            } else {
                                // Callers get null both here and when the menu request fails, so
                                // null means there is no menu rather than an empty list.
                                callback.onCallback(null);
                                Toast.makeText(AppBaseActivity.this, "该系统未配置菜单！", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        protected void onFailure(String errorMessage) {
                            callback.onCallback(null);
                            Toast.makeText(AppBaseActivity.this, "未知错误：" + errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });

            // The return value only satisfies the Callback type.
            return null;
        });
    }

    /**
     * Reads the whole body into memory in 100 KB chunks. It returns null when the body is absent
     * or a read throws, and any bytes read before the failure are dropped.
     */
    public static byte[] getBytesFromResponse(Response<ResponseBody> response) {
        byte[] data = null;
        ByteArrayOutputStream bos = null;
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        InputStream is = body.byteStream();
        try {
            bos = new ByteArrayOutputStream();
            byte[] buff = new byte[100 * 1024];

            int len;
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }

            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return data;
    }
}
