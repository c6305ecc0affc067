/*
 * Runs the app's main screen: a bottom navigation bar and a view pager whose tabs are built from
 * the menu items stored for the logged-in user, plus a drawer with user details and account
 * actions. initView starts the background task services, registers a connectivity receiver, wires
 * the bar and the pager to follow each other, and calls showMenu. showMenu rebuilds the bar,
 * replaces the pager's fragments only when the set of tenant modules changes, and selects the
 * starting page. onResume rechecks the stored user each time and sends the user to login if it is
 * unusable. onDestroy disposes the permission request and unregisters the receiver.
 */
package com.calrolin.advertsales.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.pixplicity.sharp.Sharp;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.broadcast.NetworkStateReceiver;
import com.calrolin.advertsales.main.media.FilterFragment;
import com.calrolin.advertsales.model.local.DownloadTaskEntity;
import com.calrolin.advertsales.model.local.ExtensionFieldEntity;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.InstanceCacheTagEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.MenuItemEntity;
import com.calrolin.advertsales.model.local.TabValueEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.model.local.UserInfoEntity;
import com.calrolin.advertsales.model.response.UserInfoResponse;
import com.calrolin.advertsales.service.CompressTaskService;
import com.calrolin.advertsales.service.DownloadTaskService;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.setting.SettingActivity;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.LocationUtils;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.advertsales.webview.AbstractProxyWebView;
import com.calrolin.advertsales.webview.CommonWebViewActivity;
import com.calrolin.advertsales.webview.LoginActivity;
import com.calrolin.advertsales.widget.BottomNavigationViewHelper;
import com.calrolin.advertsales.widget.NoScrollViewPager;
import com.calrolin.platform.base.BaseFragmentPagerAdapter;
import com.calrolin.platform.widget.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;


public class MainActivity extends AppBaseActivity {
    @Inject
    ApiService apiService;

    @BindView(R.id.bn_navigate)
    protected BottomNavigationView mBtNavigate;
    @BindView(R.id.tv_message_num)
    protected TextView mTvMessageNum;
    @BindView(R.id.rv_change_system)
    protected RelativeLayout mSelectDomainMenuItem;

    /**
     * 网络状态变化 Receiver
     */
    private NetworkStateReceiver receiver;

    @BindView(R.id.vp_main_container)
    protected NoScrollViewPager mViewPager;
    @BindView(R.id.drawer_layout)
    protected DrawerLayout drawer;

    BaseFragmentPagerAdapter mFragmentPagerAdapter;
    @BindView(R.id.tv_username)
    protected TextView mTvUserName;
    @BindView(R.id.tv_cell_phone)
    protected TextView mTvCellPhone;
    @BindView(R.id.tv_role_name)
    protected TextView mTvRole;

    /**
     * -1 means no specific page was requested, and showMenu then selects the first menu item.
     * Other values are pager positions.
     */
    private int currentPageIndex = -1;

    private UserInfoEntity mUserInfoEntity;
    private UserInfoResponse.UserInfo mUserInfo;
    private Gson mGson = new Gson();
    /**
     * A concatenation of the tenant modules' JSON, compared on each showMenu so that the fragments
     * are rebuilt only when the modules change.
     */
    private String mLastRenderFragmentsIdentifier = null;
    private MenuItemEntity[] mMenuItemEntities;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public MainActivity() {
    }

    /**
     * The page index travels as an int extra that initView reads back into currentPageIndex.
     */
    public static Intent newIntent(Context context, int currentFragmentIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AbstractProxyWebView.EXTRA_PAGE_NAME, currentFragmentIndex);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        // The services are started on every initView, so the services must tolerate repeated start
        // requests.
        startService(new Intent(this, CompressTaskService.class));
        startService(new Intent(this, UploadTaskService.class));
        startService(new Intent(this, DownloadTaskService.class));
        //动态注册BroadcastReceiver,此BroadcastReceiver只在MainActivity中有效
        receiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加action
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregisterReceiver will throw.
        registerReceiver(receiver, filter);//注册广播

        mFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), new ArrayList<>());
        mViewPager.setAdapter(mFragmentPagerAdapter);
        BottomNavigationViewHelper.disableShiftMode(mBtNavigate);
        //bottom_barbottomNavigationView设置icon的tint颜色，解决icon颜色按下为蓝色，放开后为多彩图标的问题
        mBtNavigate.setItemIconTintList(null);

        mBtNavigate.setOnNavigationItemSelectedListener(
                item -> {
                    // A menu item's order equals its index i from showMenu, so the order doubles
                    // as the pager position. It is also stored as the current page.
                    mViewPager.setCurrentItem(currentPageIndex = item.getOrder());
                    return true;
                });
        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Moving the pager checks the bar item at the same position, keeping the
                        // two in sync in both directions.
                        mBtNavigate.getMenu().getItem(position).setChecked(true);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        // The page newIntent asks for is shown first.
        currentPageIndex = getIntent().getIntExtra(AbstractProxyWebView.EXTRA_PAGE_NAME, -1);
        showMenu();

        //检查定位服务
        requestLocationService();
    }


    /**
     * 检查定位服务是否开启
     */
    @SuppressLint("MissingPermission")
    public void requestLocationService() {
        //获取locationManager 用于后期在onDestroy停止定位
        LocationUtils.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The location manager is kept in a static field of LocationUtils. Without it, nothing is
        // checked. When it is present, only GPS being off triggers a warning, and nothing is
        // blocked.
        if (LocationUtils.locationManager == null) {
            return;
        }
        boolean gpsStatus = LocationUtils.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsStatus) {
            Toast.makeText(this, "您没有开启定位服务，拍摄的照片将不会携带位置信息！若要携带位置信息，请开启定位服务后重启应用", Toast.LENGTH_LONG).show();
        }
    }


    private void showMenu() {
        StringBuilder tmIdsForFragments = new StringBuilder("tmIdsForFragments:");

        List<TenantModuleEntity> tenantModuleEntities = new ArrayList<>();
        // The bar is cleared on every call, so repeated calls rebuild it instead of appending
        // duplicates.
        mBtNavigate.getMenu().clear();

        // If the query throws, mUserInfoEntity keeps whatever it held before, and only a toast is
        // shown.
        try {
            mUserInfoEntity = UserInfoEntity.query();
        } catch (Exception e) {
            ToastUtils.toast(this, "获取用户信息失败，请重新登录！");
        }
        MenuItemEntity[] menuItemEntities = mUserInfoEntity == null ? null : mUserInfoEntity.getMenuItems();
        if (menuItemEntities != null) {
            // The stored array is replaced only when new items exist. A null result leaves the
            // previous array for the selection logic below.
            mMenuItemEntities = menuItemEntities;
            for (int i = 0; i < menuItemEntities.length; ++i) {
                MenuItemEntity menuItemEntity = menuItemEntities[i];

                // The module may be absent (null). Gson writes it as "null" in the identifier, and
                // it later becomes an EmptyFragment.
                TenantModuleEntity tenantModuleEntity = TenantModuleEntity.query(menuItemEntity.getTenantModuleId());
                tmIdsForFragments.append(mGson.toJson(tenantModuleEntity));
                tenantModuleEntities.add(tenantModuleEntity);
                // Item id is the menu entry's id, and order i equals its position, which the
                // selection listener relies on.
                mBtNavigate.getMenu().add(0, menuItemEntity.getId(), i, menuItemEntity.getName());

                // The menu was cleared and items were added in order, so index i is the item just
                // added.
                MenuItem menuItem = mBtNavigate.getMenu().getItem(i);
                // 菜单图标以SVG symbol提供，转换为svg后加载
                if (menuItemEntity.getExtra() != null) {
                    try {
                        String iconSvg = mGson.fromJson(menuItemEntity.getExtra(), MenuItemEntity.Extra.class).getIconSvg();
                        if (iconSvg != null && iconSvg.length() > 0) {
                            // Icons arrive as SVG symbol elements. Renaming the tag makes a
                            // standalone svg document that Sharp can parse.
                            iconSvg = iconSvg.replace("<symbol", "<svg").replace("</symbol>", "</svg>");
                            Sharp sharp = Sharp.loadString(iconSvg);
                            menuItem.setIcon(sharp.getDrawable());
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
        }

        // On the first call the identifier is null, so fragments are always built once. Later
        // calls with the same modules keep the existing fragments and their state.
        if (!tmIdsForFragments.toString().equals(mLastRenderFragmentsIdentifier)) {
            mLastRenderFragmentsIdentifier = tmIdsForFragments.toString();

            List<Fragment> listFragments = new ArrayList<>();
            for (TenantModuleEntity tenantModuleEntity : tenantModuleEntities) {
                if (tenantModuleEntity == null) {
                    listFragments.add(new EmptyFragment());
                } else {
                    ListFragment listFragment = new ListFragment();
                    Bundle bundle = new Bundle();
                    // 每个界面至少拥有tenant module id、fragment本身需要知道自己的tenant module id
                    bundle.putInt(ListFragment.BUNDLE_TENANT_MODULE_ID, tenantModuleEntity.getId());
                    listFragment.setArguments(bundle);
                    listFragments.add(listFragment);
                }
            }

            // With no menu items there is nothing to show, so the login screen is opened. This
            // activity is not finished.
            if (listFragments.isEmpty()) {
                ToastUtils.toast(this, "该系统未配置菜单！");
                startActivity(LoginActivity.newInstance(this));
            } else {
                mFragmentPagerAdapter.updateList(listFragments);
            }
        }


        // Location and storage permissions are requested on every showMenu. The result is one
        // combined flag, false if any permission is refused.
        Disposable rxPermissionSubscription = new RxPermissions(this).request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                granted -> {
                    if (!granted) {//权限没有申请successfully
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("您未授权存储权限，可能在使用过程中体验不佳，请前往系统设置页面手动开启权限！")
                                .setTitle("提示")
                                .setPositiveButton("确认", (dialog, id) -> {
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

        // Tracked so that onDestroy can dispose the pending request.
        mCompositeDisposable.add(rxPermissionSubscription);

        mFragmentPagerAdapter.notifyDataSetChanged();


        // The first item is selected through the bar. The pager is then moved to currentPageIndex,
        // which ViewPager clamps to 0 if it is still -1.
        if (currentPageIndex == -1) {
            if (mMenuItemEntities != null && mMenuItemEntities.length > 0) {
                mBtNavigate.setSelectedItemId(mMenuItemEntities[0].getId());
            }
            mViewPager.setCurrentItem(currentPageIndex);
        } else {
            // An index beyond the menu leaves the bar selection alone, but it is still passed to
            // the pager, which clamps it to its page range.
            if (mMenuItemEntities != null && currentPageIndex < mMenuItemEntities.length) {
                mBtNavigate.setSelectedItemId(mMenuItemEntities[currentPageIndex].getId());
            }
            mViewPager.setCurrentItem(currentPageIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The drawer is closed on each return, so the screen never reopens with it left open.
        drawer.closeDrawer(GravityCompat.START);
        // The user is re-read on every resume. A missing row (code=1) clears both tokens and opens
        // login, and the return skips the UI updates.
        mUserInfoEntity = UserInfoEntity.query();
        if (mUserInfoEntity == null) {
            Toast.makeText(this, "用户信息失效(code=1)，请重新登录！", Toast.LENGTH_LONG)
                    .show();

            StoreUtils.setToken("");
            StoreUtils.setRefreshToken("");

            // 跳转到登录页面
            startActivity(LoginActivity.newInstance(this));
            return;
        } else
            try {
                // If parsing fails, mUserInfo keeps its previous value. It stays null only when no
                // earlier parse succeeded, which leads to the code=2 path.
                mUserInfo = JSON.parseObject(mUserInfoEntity.getJson(), UserInfoResponse.UserInfo.class);
            } catch (Exception e) {
                Timber.e(e);
            }

        if (mUserInfo == null) {
            Toast.makeText(this, "用户信息失效(code=2)，请重新登录！", Toast.LENGTH_LONG)
                    .show();

            StoreUtils.setToken("");
            StoreUtils.setRefreshToken("");

            // 跳转到登录页面
            startActivity(LoginActivity.newInstance(this));
            return;
        } else {
            // Switching systems is offered only when the user belongs to at least two tenants.
            if (mUserInfo.getTenantList() == null || mUserInfo.getTenantList().size() < 2) {
                mSelectDomainMenuItem.setVisibility(View.GONE);
            } else {
                mSelectDomainMenuItem.setVisibility(View.VISIBLE);
            }

            // Shown as "name(tenant)", for example a user in tenant North reads "Wang(North)".
            mTvUserName.setText(String.format("%s(%s)", mUserInfo.getName(), mUserInfoEntity.getTenantName()));
            mTvCellPhone.setText(mUserInfo.getPhone());
        }

    }

    @Override
    protected int layoutRes() {
        return R.layout.drawerlayout_main;
    }

    @OnClick(
            {
                    R.id.ll_exit, R.id.rl_message, R.id.rv_setting, R.id.rv_clear_cache, R.id.rv_center,
                    R.id.rv_change_system,
            })
    public void click(View view) {
        switch (view.getId()) {
            // Logging out clears both tokens before opening the login screen.
            case R.id.ll_exit:
                // 清除掉token
                StoreUtils.setToken("");
                StoreUtils.setRefreshToken("");
                // 跳转到登录页面
                startActivity(LoginActivity.newInstance(this));
                break;
            case R.id.rl_message:
                // The web pages are routes under the stored base URL.
                startActivity(CommonWebViewActivity.newIntent(this, StoreUtils.getBaseUrl() + "remote/#/notifications"));
                break;
            case R.id.rv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.rv_clear_cache:
                clearCache();
                break;
            case R.id.rv_center:
                startActivity(CommonWebViewActivity.newIntent(this, StoreUtils.getBaseUrl() + "remote/#/menu"));
                break;
            case R.id.rv_change_system:
                // finish removes this screen, so the user does not return to the old tenant's
                // menu.
                startActivity(LoginActivity.newInstanceForSelectingDomain(this));
                finish();
                break;
            default:
        }
    }

    private void clearCache() {
        // The pending upload count changes the warning; for example, 3 pending photos gives
        // "目前仍有3张照片未上传…".
        List<UploadTaskEntity> unuploadItems = UploadTaskEntity.queryAllUnupload();
        String strUnuploadCount = unuploadItems.size() > 0 ?
                "目前仍有" + unuploadItems.size() + "张照片未上传，清除缓存将删除这些未上传的照片，您确定要操作吗？" : "您确定要清除缓存吗？";
        new MaterialDialog.Builder(this).title("提示")
                .content(strUnuploadCount)
                .positiveText("确定")
                .negativeText("取消")
                .cancelable(true)
                .onPositive((dialog, which) -> {
                    drawer.closeDrawers();

                    showProgress("正在处理……");

                    try {
                        // All cached tables are cleared in one transaction. A failure is only
                        // logged, and the menu refresh below still runs.
                        DbHelper.getDaoSession().callInTx(
                                () -> {
                                    TenantModuleEntity.deleteAll();
                                    InstanceEntity.deleteAll();
                                    TabValueEntity.deleteAll();
                                    UploadTaskEntity.deleteAll();
                                    DownloadTaskEntity.deleteAll();
                                    FileResEntity.deleteAll();
                                    InstanceCacheTagEntity.deleteAll();
                                    ExtensionFieldEntity.deleteAll();
                                    return null;
                                });
                    } catch (Exception e) {
                        Timber.e(e);
                    }


                    // Resetting to -1 makes the rebuilt menu start on its first tab.
                    currentPageIndex = -1;
                    // The user's menu items are kept, but their modules were just deleted, so this
                    // redraw shows EmptyFragments until the refetch returns.
                    showMenu();

                    requestMenuInfo(
                            menuItems -> {
                                hideProgress();

                                // A null result skips the second redraw. The progress dialog is
                                // hidden either way.
                                if (menuItems == null) {
                                    return null;
                                }

                                showMenu();
                                return null;
                            });
                })
                .onNegative(
                        (dialog, which) -> {
                            // Cancelling restarts the upload service only when photos are still
                            // pending.
                            if (unuploadItems.size() > 0) {
                                startService(new Intent(this, UploadTaskService.class));
                            }
                        })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open FilterFragment consumes Back by popping itself, before any exit handling.
            if (getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof FilterFragment) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            // mExitTime starts at 0, so the first Back press only shows the hint and records the
            // time. A second press within 2000 ms falls through to the default handling.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.toast(this, this.getString(R.string.exitWithinDoubleClick));
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long mExitTime;

    @Override
    protected void onDestroy() {
        // Pending permission subscriptions are disposed before the activity is torn down.
        mCompositeDisposable.clear();
        super.onDestroy();
        //注销广播
        unregisterReceiver(receiver);
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }
}
