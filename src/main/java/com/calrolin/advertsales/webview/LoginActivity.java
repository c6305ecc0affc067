/*
 * Shows a sign-in page in a JS-bridge web view, then loads the user's profile and menus, stores
 * them locally and opens MainActivity. initView chooses the path. With no network it goes straight
 * to MainActivity. With no URL extra it loads the login page and tries to refresh a stored token.
 * Otherwise it loads the given page. The page's hideH5 hook leads to enterMainActivity(true),
 * which runs requestUserInfo, then requestMenuInfo, saves one UserInfoEntity and only then starts
 * MainActivity. Invalid or failed user-info responses and a failed save reload the login page. One
 * MaterialDialog is reused as the loading indicator.
 */
package com.calrolin.advertsales.webview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.model.local.MenuItemEntity;
import com.calrolin.advertsales.model.local.UserInfoEntity;
import com.calrolin.advertsales.model.response.MenuInfoResponse;
import com.calrolin.advertsales.model.response.UserInfoResponse;
import com.calrolin.advertsales.model.response.UserInfoResponse.UserInfo.TenantBean;
import com.calrolin.advertsales.model.response.VerifyTokenResponse;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.NetWorkUtils;
import com.calrolin.advertsales.utils.StoreUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class LoginActivity extends AppBaseActivity {

    private static final String LOGIN_URL = "https://portal.example/#/app/login";
    private static final String TAG = "LoginActivity";
    private static final String EXTRA_WEB_URL = "extra_web_url";

    @BindView(R.id.webView) BridgeWebView mBridgeWebView;
    @BindView(R.id.tv_title) TextView     mTvTitle;
    /**
     * The page currently in the web view. Failure paths set it back to LOGIN_URL whenever they
     * reload the login page.
     */
    protected String mUrl;

    /**
     * Created lazily by showLoading and kept for reuse, so at most one loading dialog exists per
     * activity.
     */
    private MaterialDialog mDialog;

    /**
     * Set by LoginActivity_MembersInjector before initView runs, and used by both the
     * token-refresh and the user-info requests.
     */
    @Inject ApiService apiService;

    @Override
    protected int layoutRes() {
        return R.layout.activity_webview;
    }

    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_WEB_URL, LOGIN_URL);
        return intent;
    }

    public static Intent newInstanceForSelectingDomain(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // String.replace changes every occurrence of "login" in LOGIN_URL, so the page loaded is
        // the tenant-selection route rather than the login route.
        intent.putExtra(EXTRA_WEB_URL, LOGIN_URL.replace("login", "selectTenant"));
        return intent;
    }

    /**
     * With true, MainActivity starts only if the whole user-info, menu and save chain succeeds,
     * because the callback is called only at its end. On failure this activity stays open. With
     * false, it switches at once without fetching anything.
     */
    private void enterMainActivity(boolean needReceiveTask) {
        if (needReceiveTask) { // 先拉取并保存用户信息
            requestUserInfo(userInfo -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return null;
            });
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // Offline launches skip the web view setup and any user-info fetch, and go straight to
        // MainActivity.
        if (!NetWorkUtils.isNetworkConnected()) {
            enterMainActivity(false);
            return;
        }

        initWebView();
        mUrl = getIntent().getStringExtra(EXTRA_WEB_URL);

        // The URL is null only when the Intent was not built by either factory. In that case the
        // login page is loaded and a stored refresh token is tried.
        if (mUrl != null) {
            mBridgeWebView.loadUrl(mUrl);
        } else {
            mBridgeWebView.loadUrl(mUrl = LOGIN_URL);
            attemptAutoLogin();
        }

        // Sends the string "false" to the page's setVConsoleShow handler; the reply is only
        // logged.
        String vConsoleShow = String.valueOf(false);
        mBridgeWebView.callHandler(
                "setVConsoleShow", vConsoleShow, result ->
                        Timber.v("setVConsoleShow(%s) return %s", vConsoleShow, result)

        );
    }

    private void initWebView() {
        mBridgeWebView.setDefaultHandler(new DefaultHandler());

        // The proxy object is not kept in a field; setContext(this) hands it this activity. Its
        // hooks drive the title text, the header icon's visibility and the move to MainActivity.
        new AbstractProxyWebView(mBridgeWebView) {

            @Override
            protected void hideH5() {
                enterMainActivity(true);
            }

            @Override
            protected void setTitle(String title) {
                mTvTitle.setText(title);
            }

            @Override
            protected void showBack(boolean show) {
                findViewById(R.id.iv_header).setVisibility(show ? View.VISIBLE : View.GONE);
            }

        }.setContext(this);
    }

    private void attemptAutoLogin() {
        String oldRefreshToken = StoreUtils.getRefreshToken();

        // Runs only if a refresh token was stored earlier. Otherwise the login page already loaded
        // waits for the user.
        if (!TextUtils.isEmpty(oldRefreshToken)) { // 尝试自动登录
            showLoading(null);

            // TreeMap sorts the keys, so the JSON body always lists grant_type before
            // refresh_token.
            Map<String, String> req = new TreeMap<>();
            req.put("grant_type", "refresh_token");
            req.put("refresh_token", oldRefreshToken);
            String reqJson = new Gson().toJson(req);
            RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqJson);

            try {
                apiService.verifyToken(reqBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<VerifyTokenResponse>() {
                            @Override
                            protected void onSuccess(VerifyTokenResponse verifyTokenResponse) {
                                hideLoading();
                                // A refreshed token counts as logged in. MainActivity opens
                                // without refetching user info, which relies on the data saved by
                                // an earlier login.
                                enterMainActivity(false);
                            }

                            @Override
                            protected void onFailure(String msg) {
                                Timber.tag(TAG).e("attemptAutoLogin error: %s", msg);
                                hideLoading();
                            }
                        });
            } catch (Exception e) {
                Timber.tag(TAG).d(e);
                hideLoading();
            }
        }
    }

    private void requestUserInfo(Callback<Void, UserInfoResponse.UserInfo> callback) {
        showLoading("正在获取用户信息……");
        Timber.tag(TAG).i("requestUserInfo: token present = %s", !TextUtils.isEmpty(StoreUtils.getToken()));
        Timber.tag(TAG).i("requestUserInfo: BASE_URL = %s", StoreUtils.getBaseUrl());
        apiService.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfoResponse>() {
                    @Override
                    protected void onSuccess(UserInfoResponse userInfoResponse) {
                        Timber.tag(TAG).v("userInfoResponse = %s", JSON.toJSONString(userInfoResponse));

                        int code = userInfoResponse.getCode();
                        // Rejects a reply with a non-zero code, no data, a null user id or tenant
                        // id 0. For example, code 0 with tenantId 0 still counts as a failure and
                        // reloads the login page.
                        if (code != 0 || userInfoResponse.getData() == null || userInfoResponse.getData().getId() == null || userInfoResponse.getData().getTenantId() == 0) {
                            hideLoading();
                            String msg = "获取用户信息失败，请尝试重新登录（" + userInfoResponse.getCode() + ": " + userInfoResponse.getMsg() + "）";
                            Timber.e(msg);
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                            mBridgeWebView.loadUrl(mUrl = LOGIN_URL);
                            return;
                        }

                        UserInfoResponse.UserInfo userInfo = userInfoResponse.getData();

                        requestMenuInfo(new Callback<Void, List<MenuInfoResponse.MenuInfo>>() {
                            @Override
                            public Void onCallback(List<MenuInfoResponse.MenuInfo> data) {
                                // The dialog closes before any check. A null menu list ends here
                                // without a message or a reload, so the web view stays on its
                                // current page.
                                hideLoading();

                                if (data == null) {
                                    return null;
                                }

                                String userInfoJson = JSON.toJSONString(userInfo);
                                TenantBean tenant = null;
                                List<TenantBean> tenantList = userInfo.getTenantList();

                                // Picks the tenant whose id equals the user's tenantId. If there
                                // is no match, or the list is empty or null, the tenant name is
                                // stored as null.
                                if (tenantList != null && !tenantList.isEmpty()) {
                                    for (TenantBean t : tenantList) {
                                        if (t.getId() == userInfo.getTenantId()) {
                                            tenant = t;
                                            break;
                                        }
                                    }
                                }

                                // One entity per menu, in the same order. An empty list gives an
                                // empty array.
                                MenuItemEntity[] menuEntities = new MenuItemEntity[data.size()];
                                int index = 0;
                                for (MenuInfoResponse.MenuInfo menu : data) {
                                    menuEntities[index++] = MenuItemEntity.generateByMenuInfo(menu);
                                }

                                UserInfoEntity infoEntity = new UserInfoEntity(null,
                                        userInfo.getId(),
                                        userInfo.getTenantId(),
                                        tenant == null ? null : tenant.getName(),
                                        userInfoJson,
                                        menuEntities);

                                // Clearing first leaves at most one stored UserInfoEntity, the one
                                // for the user who just signed in.
                                UserInfoEntity.deleteAll();
                                UserInfoEntity.insert(infoEntity);

                                // A null or 0 id after insert is taken to mean the row was not
                                // saved. The user is sent back to the login page, and nothing is
                                // written to StoreUtils and the callback is not called.
                                if (infoEntity.getId() == null || infoEntity.getId() == 0) {
                                    mBridgeWebView.loadUrl(mUrl = LOGIN_URL);
                                    return null;
                                }

                                // The user and tenant ids are stored only after the database save
                                // succeeds, then the caller's callback continues, for example into
                                // MainActivity.
                                StoreUtils.setUserId(userInfo.getId());
                                StoreUtils.setDomainId(userInfo.getTenantId());

                                if (callback != null) {
                                    callback.onCallback(userInfoResponse.getData());
                                }
                                return null;
                            }
                        });
                    }

                    @Override
                    protected void onFailure(String msg) {
                        Timber.d(msg);
                        hideLoading();
                        Toast.makeText(LoginActivity.this, "获取用户信息失败，请尝试重新登录（" + msg + "）", Toast.LENGTH_LONG).show();
                        mBridgeWebView.loadUrl(mUrl = LOGIN_URL);
                    }
                });
    }

    private void showLoading(@Nullable String content) {
        // A null message falls back to the auto-login text used by attemptAutoLogin.
        if (content == null) {
            content = "自动登录中……";
        }

        if (mDialog == null) {
            mDialog =
                    new MaterialDialog.Builder(this)
                            .title("提示")
                            .content(content)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .show();
        } else {
            // A reused dialog gets the new text and is shown again, since hideLoading only
            // dismisses it.
            mDialog.setContent(content);
            mDialog.show();
        }
    }

    private void hideLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity's window goes away, so a request still running
        // cannot leave it attached.
        hideLoading();
        super.onDestroy();
    }

}
