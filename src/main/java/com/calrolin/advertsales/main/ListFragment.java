/*
 * Shows one tenant module's rows as a list inside a bridged WebView and answers the page's data
 * requests either from the server or from a local offline copy. initView reads the module id from
 * the fragment arguments, loads the stored module config, registers the bridge handlers and an
 * upload broadcast receiver. onResume and setUserVisibleHint then start an offline bulk download
 * or a first page load. The page's getData requests go through getInstancesForWebView, which reads
 * the local database or calls getInstancesFromServer, and translateInstances reshapes the rows
 * before they are returned. The offline download stores rows with tab values computed in an
 * embedded V8 runtime, follows row tap links into related modules, and then fetches referenced
 * images one at a time.
 */
package com.calrolin.advertsales.main;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.blankj.utilcode.util.ToastUtils;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.MemoryManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;
import com.calrolin.advertsales.base.AppBaseFragment;
import com.calrolin.advertsales.base.BaseObserver;
import com.calrolin.advertsales.broadcast.UploadReceiver;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.InstanceCacheTagEntity;
import com.calrolin.advertsales.model.local.InstanceEntity;
import com.calrolin.advertsales.model.local.TabValueEntity;
import com.calrolin.advertsales.model.local.TenantModuleEntity;
import com.calrolin.advertsales.model.local.UploadTaskEntity;
import com.calrolin.advertsales.model.response.InstanceInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfosResponse;
import com.calrolin.advertsales.service.UploadTaskService;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.DbHelper;
import com.calrolin.advertsales.utils.DelayHandler;
import com.calrolin.advertsales.utils.LocationUtils;
import com.calrolin.advertsales.utils.NetWorkUtils;
import com.calrolin.advertsales.utils.PureCallback;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.advertsales.webview.AbstractProxyWebView;
import com.calrolin.advertsales.webview.CommonWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class ListFragment extends AppBaseFragment {


    public static final String TAG = "c.t.a.m." + ListFragment.class.getSimpleName();
    public static final String BUNDLE_TENANT_MODULE_ID = "tenantModuleId";
    /**
     * Chinese-locale collation used by sortInstanceEntityBySummary, so rows that distance cannot
     * order are sorted by summary text.
     */
    private static final Collator CHINA_COLLATOR = Collator.getInstance(Locale.CHINA);

    /**
     * JavaScript source loaded into each V8 runtime by calculateTabValue. It parses both JSON
     * arguments and turns each tab's calculator text into a function body that takes the parameter
     * instance. A number result is kept as the value, true becomes 1, and any other result becomes
     * 0. Every entry is pushed with code 0. For example, the body "return instance.done" on {done:
     * true} yields value 1, and a body that returns a string yields value 0 while the string is
     * still kept in result.
     */
    private static final String CALCULATOR = "function calculator(tabs, instance) {\n" +
            "  tabs = JSON.parse(tabs)\n" +
            "  instance = JSON.parse(instance)\n" +
            "  const values = []\n" +
            "  for (let i = 0; i < tabs.length; i++) {\n" +
            "    const tab = tabs[i]\n" +
            "    Calculator = new Function('instance', tab.calculator)\n" +
            "    const result = Calculator(instance)\n" +
            "    let value = 0\n" +
            "    if (typeof result === 'number') {\n" + /** number */
            "      value = result\n" +
            "    } else if (result === true) {\n" + /** boolean */
            "      value = 1\n" +
            "    }\n" +
            "    values.push({\n" +
            "      value,\n" +
            "      code: 0,\n" +
            "      result,\n" +
            "      name: tab.name,\n" +
            "      color: tab.color,\n" +
            "      calculator: calculator\n" +
            "    })\n" +
            "  }\n" +
            "  return values\n" +
            "}";

    /**
     * Set in initView from the module content, where a null flag counts as false. It decides
     * between the local database and the server for every data request, and between searching on
     * each text change and searching on the Enter key.
     */
    protected boolean mIsOfflineSupport;

    /**
     * The bridge WebView that hosts the list page. Each handler below replies to the page through
     * it, and it also pushes updateItem, updateData and setRenderData calls back to the page.
     */
    @BindView(R.id.webViewInFragment)
    BridgeWebView mBridgeWebView;

    @BindView(R.id.et_keywords)
    EditText mKeywordsEditText;

    @Inject
    ApiService apiService;

    /**
     * Built at the end of initView. It handles row tap actions, photo capture, activity results
     * and updates to rows that share a file. Its callback object hands it this fragment's
     * activity, disposables and API service.
     */
    private ActivityHelper activityHelper;

    /**
     * Read from the fragment arguments. It keys the local rows, the cache tag, the tab values and
     * the server request parameters. When there is no argument bundle it keeps the int default of
     * 0.
     */
    private int mTenantModuleId;

    /**
     * Null when no stored module matches the id. reloadWebView then loads the error route instead
     * of the list.
     */
    private TenantModuleEntity mTenantModuleEntity;

    /**
     * Cleared in onDestroy. The same instance is handed to ActivityHelper through its callback, so
     * work that the helper adds there is cleared together with this fragment's work.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * The rows last sent to the page for list requests, after translateInstances. tapRow finds the
     * tapped row here by its "id" value, so a row the page shows but was never loaded through
     * getData cannot be tapped.
     */
    private List<Map<String, Object>> mAllInstances = new ArrayList<>();

    /**
     * Ids of the rows in mAllInstances, in the same order. They are replayed when H5 asks for page
     * -1.
     */
    private List<Integer> mAllLoadedInstanceIds = new ArrayList<>();

    /**
     * The first reloadWebView call loads the page URL and sets this flag. Later calls with reload
     * false only send updateData to the page that is already loaded.
     */
    private boolean mWebViewHasLoaded = false;

    /**
     * Both search triggers run reloadWebView(false, true) through this handler. Once the page has
     * loaded, that sends updateData with reload set to true instead of reloading the URL.
     */
    private DelayHandler delayHandler = new DelayHandler(() -> reloadWebView(false, true));

    /**
     * Registered on the application context in initView and unregistered from that same context in
     * onDestroy.
     */
    private UploadReceiver mUploadReceiver;

    /**
     * Opens the navigation drawer by casting the host activity to MainActivity, so this fragment
     * relies on being hosted by that activity.
     */
    @OnClick({R.id.iv_header})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_header: {
                ((MainActivity) getActivity()).openDrawer();
                break;
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Without arguments the module id stays 0, nothing is queried and initWebView is skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTenantModuleId = bundle.getInt(BUNDLE_TENANT_MODULE_ID);
            Timber.tag(TAG).d("%s", mTenantModuleId);
            mTenantModuleEntity = TenantModuleEntity.query(mTenantModuleId);
            // These returns leave initView itself. With no stored module or no content, the
            // receiver, the search listeners and activityHelper are never set up.
            if (mTenantModuleEntity == null) return;
            if (mTenantModuleEntity.initContentBean() == null) return;

            TenantModuleEntity.Content content = mTenantModuleEntity.initContentBean();
            mIsOfflineSupport = Boolean.TRUE.equals(content.getIsOfflineSupport());
            initWebView();

        }

        // The receiver is registered on the application context rather than the activity, and
        // onDestroy must unregister it from the same context.
        mUploadReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadTaskService.INTENT_UPLOADED);
        if (getActivity() != null)
            getActivity().getApplicationContext().registerReceiver(mUploadReceiver, intentFilter);
        // When an upload finishes for this module, the page is told to refresh one item. The group
        // id comes from activityHelper and is sent as {"groupId": ...} to the page's updateItem
        // handler. Uploads for other modules are ignored.
        mUploadReceiver.addOnRefreshListener((tenantModuleId, instanceId) -> {
            Timber.d("reload webview by uploaded, mTenantModuleId = %d", mTenantModuleId);
            if (mTenantModuleId == tenantModuleId) {
                Map map = new TreeMap<String, Object>();
                map.put("groupId", activityHelper.getGroupById(instanceId));
                String value = JSON.toJSONString(map);
                mBridgeWebView.callHandler("updateItem", value, value1 -> {
                    Timber.v("mUploadReceiver数据已更新");
                });
            }
        });

        // An offline list searches its local rows on every text change through delayHandler. An
        // online list searches only when Enter is pressed, which avoids a server request for each
        // keystroke.
        if (mIsOfflineSupport) {
            mKeywordsEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Timber.v("afterTextChanged: %s", s.toString());
                    delayHandler.sendDelayMessage();
                }
            });
        } else {
            // The Enter ACTION_DOWN runs the search and is consumed. The matching ACTION_UP and
            // every other key fall out of the switch and return false, so the EditText handles
            // them normally.
            mKeywordsEditText.setOnKeyListener((v, keyCode, event) -> {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            delayHandler.run();
                            return true;
                        }
                }
                return false;
            });
        }

        // getContext here returns the activity, and getPackageName and getSupportFragmentManager
        // dereference getActivity, so the helper may only call them while the fragment is
        // attached.
        activityHelper = new ActivityHelper(mTenantModuleEntity, mIsOfflineSupport,
                new ActivityHelper.ICallback() {
                    @Override
                    public Activity getActivity() {
                        return ListFragment.this.getActivity();
                    }

                    @Override
                    public Context getContext() {
                        return ListFragment.this.getActivity();
                    }

                    @Override
                    public String getPackageName() {
                        return ListFragment.this.getActivity().getPackageName();
                    }

                    @Override
                    public FragmentManager getSupportFragmentManager() {
                        return ListFragment.this.getActivity().getSupportFragmentManager();
                    }

                    @Override
                    public CompositeDisposable getCompositeDisposable() {
                        return mCompositeDisposable;
                    }

                    @Override
                    public void startActivity(Intent intent) {
                        ListFragment.this.startActivity(intent);
                    }

                    @Override
                    public void startActivityForResult(Intent intent, int requestCode) {
                        ListFragment.this.startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public ApiService getApiService() {
                        return apiService;
                    }
                });

    }

    /**
     * Guards the offline download prompt so it starts at most once per fragment instance. It is
     * set before the download begins, so a repeated resume or visibility change during the prompt
     * does not open a second dialog.
     */
    private boolean mIsWebViewHasDownloaded = false;

    /**
     * Reload rule: on the first resume isStartActivity is null, so nothing reloads. After
     * returning from an activity opened through this fragment's startActivity, the flag is true,
     * so nothing reloads. Any other resume, such as returning from startActivityForResult or from
     * the background, reloads the page fully. The flag is set back to false each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            _tryToDownload();
        }
        if (isStartActivity != null && !isStartActivity)
            reloadWebView(true);
        isStartActivity = false;
    }

    /**
     * Tri-state flag: null before the first resume, true after this fragment's startActivity, and
     * false otherwise.
     */
    private Boolean isStartActivity = null;

    /**
     * Marks the next resume as a return from an activity this fragment opened, so onResume skips
     * the full page reload.
     */
    @Override
    public void startActivity(Intent intent) {
        isStartActivity = true;
        super.startActivity(intent);
    }

    /**
     * ActivityHelper gets the first chance at every result. Only results it does not claim reach
     * the base fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityHelper.onActivityResult(requestCode, resultCode, data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from onResume and from setUserVisibleHint. For an offline module it runs the download
     * check once and reloads the page afterwards. For an online module it loads the page only if
     * it has never loaded.
     */
    private void _tryToDownload() {
        if (mTenantModuleEntity != null) {
            if (mIsOfflineSupport) {
                Timber.d("%s, %s, isOfflineSupport = %s",
                        hashCode(), toString(), mIsOfflineSupport);
                if (!mIsWebViewHasDownloaded) {
                    mIsWebViewHasDownloaded = true;
                    downloadAllInstances(false, () -> reloadWebView(true));
                }
            } else if (!mWebViewHasLoaded) {
                // An online list loads its page when first shown.
                reloadWebView(false);
            }
        }
    }

    /**
     * Becoming visible triggers the same download or first-load check as a resume. The guards in
     * _tryToDownload keep this from running twice.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            _tryToDownload();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, for example when initView
     * returned early, so the exception is caught and only logged. Clearing the disposables stops
     * server callbacks from the requests that are still subscribed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (getActivity() != null)
                getActivity().getApplicationContext().unregisterReceiver(mUploadReceiver);
        } catch (Exception e) {
            Timber.d(e);
        }
        mCompositeDisposable.clear();
    }

    /**
     * Installs the bridge's default handler, then builds the proxy with empty back, hide and
     * navigateTo hooks. registerHandler_more registers this list's own handlers: getData, tapRow,
     * reloadData and takePhoto.
     */
    private void initWebView() {
        mBridgeWebView.setDefaultHandler(new DefaultHandler());

        new AbstractProxyWebView(mBridgeWebView) {
            @Override
            protected void showBack(boolean show) {
            }

            @Override
            protected void hideH5() {
            }

            @Override
            protected void registerHandler_navigateTo() {
            }

            @Override
            protected void registerHandler_more() {
                // Malformed JSON from the page is logged and the handler returns without replying,
                // so the page's callback is never called for that request.
                mBridgeWebView.registerHandler("getData", (data, function) -> {
                    Timber.v("H5 request getData with: %s", data);
                    Map params;
                    try {
                        params = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    // String.valueOf turns a missing type into the text "null", which matches no
                    // branch, so such a request gets no reply.
                    String type = String.valueOf(params.get("type"));
                    if ("itemLayout".equals(type)) {
                        Timber.d("itemLayout");
                        // 布局
                        TenantModuleEntity.Content contentBean = mTenantModuleEntity.initContentBean();

                        // Without content the layout is an empty string and no nativeTemplate key
                        // is sent, but tableTabs is still sent as an array.
                        String itemLayout = contentBean == null ? "" : contentBean.getCustomLayoutItemForNative();
                        String nativeTemplate = contentBean == null ? null : contentBean.getNativeTemplate();
                        List<TenantModuleEntity.TableTab> tabs = contentBean == null ? null : contentBean.getTableTabs();
                        // A null or empty tab list is replaced with a new empty list, so the page
                        // always receives an array.
                        if (tabs == null || tabs.isEmpty()) {
                            tabs = new ArrayList<>();
                        }
                        Map map = new TreeMap<String, Object>();
                        map.put("itemLayout", itemLayout);
                        map.put("tableTabs", tabs);
                        if (nativeTemplate != null) {
                            map.put("nativeTemplate", nativeTemplate);
                        }
                        // DisableCircularReferenceDetect makes fastjson write repeated objects in
                        // full instead of as $ref references, which the page would otherwise have
                        // to resolve.
                        function.onCallBack(JSON.toJSONString(map, SerializerFeature.DisableCircularReferenceDetect));

                        // Offline lists also tell the page to show its refresh button. The reply
                        // from the page is only logged.
                        if (mIsOfflineSupport) {
                            Map map1 = new TreeMap<String, Object>();
                            map1.put("showRefreshButton", true);
                            mBridgeWebView.callHandler("setRenderData", JSON.toJSONString(map1), value -> {
                                Timber.tag(TAG).v("setRenderData returns: %s", value);
                            });
                        }
                    } else if ("items".equals(type)) {
                        // 数据
                        Integer page = (Integer) params.get("page");
                        // A missing page defaults to 1 and a missing pageSize to 20, so a bare
                        // request returns the first 20 rows.
                        if (page == null) {
                            page = 1;
                        }
                        Integer pageSize = (Integer) params.get("pageSize");
                        if (pageSize == null) {
                            pageSize = 20;
                        }

                        // Only an offline list narrows rows by the active tab. An online list with
                        // a tab name falls through with instanceIds left null and gets all rows.
                        String activeTabName = (String) params.get("activeTabName");
                        List<Integer> instanceIds = null;

                        // Page -1 with pageSize -1 replays the ids already loaded, in load order.
                        // Only one of them being -1 does not count as a replay.
                        if (page == -1 && pageSize == -1) {
                            // 获取全部已加载的数据
                            instanceIds = mAllLoadedInstanceIds;
                        } else if (activeTabName != null && activeTabName.length() > 0) {
                            // The active tab's rows are those whose stored value is non-zero. For
                            // example, values {"7": 2, "9": 0} give the id list [7]. If the tab
                            // name matches no stored tab, instanceIds stays null and all rows are
                            // paged.
                            if (mIsOfflineSupport) {
                                TabValueEntity tabValueEntity = TabValueEntity.query(mTenantModuleEntity.getId());
                                if (tabValueEntity != null) {
                                    TabValueEntity.Tab activeTab = null;
                                    for (TabValueEntity.Tab tab : tabValueEntity.getTabs()) {
                                        if (tab.getName() != null && tab.getName().equals(activeTabName)) {
                                            activeTab = tab;
                                            break;
                                        }
                                    }
                                    if (activeTab != null) {
                                        Map<String, Integer> values = activeTab.getValues();
                                        instanceIds = new ArrayList<>();
                                        for (String ciId : values.keySet()) {
                                            Integer value = values.get(ciId);
                                            if (value != null && value != 0) {
                                                instanceIds.add(Integer.valueOf(ciId));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // p and ps keep the page's original values for the cache-reset test below,
                        // before page and pageSize are rewritten.
                        final int p = page;
                        final int ps = pageSize;
                        // -1 becomes page 0 and pageSize 100000, so a replay request asks for
                        // every listed id in one page. A replay also drops the keywords, so the
                        // rows it returns are not narrowed by search text.
                        page = page == -1 ? 0 : page;
                        pageSize = pageSize == -1 ? 100000 : pageSize;
                        // An empty search box counts as no keywords, so an empty string is never
                        // passed on as a filter.
                        String keywords = (ps == -1) ? null : mKeywordsEditText.getText().toString();
                        if (keywords != null && keywords.length() == 0) {
                            keywords = null;
                        }
                        // The callback may run at once (offline) or later on the main thread after
                        // the server answers (online). Every row is reshaped by translateInstances
                        // before it is cached and returned.
                        getInstancesForWebView(page, pageSize, keywords, instanceIds, response -> {
                            List<Map<String, Object>> data1 = response.getData();
                            if (data1 == null) {
                                data1 = new ArrayList<>();
                            }
                            data1 = translateInstances(data1, mTenantModuleEntity);
                            response.setData(data1);
                            // The loaded-row caches restart on page 1 or on a full reload and are
                            // appended otherwise, so they depend on pages arriving in order.
                            // tapRow looks rows up only in mAllInstances.
                            if ((p == -1 && ps == -1) || p == 1) {
                                mAllLoadedInstanceIds.clear();
                                mAllInstances.clear();
                            }
                            mAllInstances.addAll(data1);
                            // The id of every returned row is cast to Integer. The server path
                            // stores safeId results under "id", which keeps that cast valid.
                            for (Map map : data1) {
                                mAllLoadedInstanceIds.add((Integer) map.get("id"));
                            }
                            // The whole ListResponse, including totalCount and tableTabs, goes
                            // back to the page as one JSON string.
                            function.onCallBack(JSON.toJSONString(response, SerializerFeature.DisableCircularReferenceDetect));
                            return null;
                        });

                    } else if ("item".equals(type)) {
                        // 指定的数据
                        Integer groupId = (Integer) params.get("groupId");
                        // A single-item request asks for one id, on page 0 with page size 1, and
                        // without keywords.
                        List<Integer> instanceIds = new ArrayList<>(1);
                        instanceIds.add(groupId);
                        getInstancesForWebView(0, 1, null, instanceIds, listResponse -> {
                            List<Map<String, Object>> data1 = listResponse.getData();
                            if (data1 == null) {
                                data1 = new ArrayList<>();
                            }
                            data1 = translateInstances(data1, mTenantModuleEntity);
                            // The item reply carries only the first matching row. data stays unset
                            // when the id is not found, while the count and tabs are still copied
                            // over.
                            ItemResponse response = ItemResponse.createOkay();
                            response.setTotalCount(listResponse.getTotalCount());
                            response.setTableTabs(listResponse.getTableTabs());
                            if (data1.size() > 0) {
                                response.setData(data1.get(0));
                            }
                            function.onCallBack(JSON.toJSONString(response, SerializerFeature.DisableCircularReferenceDetect));
                            return null;
                        });
                    }
                });

                // Looks up the tapped row only among rows already sent to the page. An unknown id
                // gets an input-invalid reply and no action runs.
                mBridgeWebView.registerHandler("tapRow", (data, function) -> {
                    Map params;
                    try {
                        params = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    // The id is cast to Integer and unboxed, and then boxed again by equals, so it
                    // compares with the Integer ids stored in mAllInstances.
                    int instanceId = (Integer) params.get("id");
                    Timber.d("tapRow instance.id = %s", instanceId);
                    Map instance = null;
                    for (Map map : mAllInstances) {
                        if (map.get("id").equals(instanceId)) {
                            instance = map;
                            break;
                        }
                    }
                    if (instance == null) {
                        function.onCallBack(JSON.toJSONString(CallResponse.createInputInvalid()));
                        return;
                    }

                    TenantModuleEntity.Content contentBean = mTenantModuleEntity.initContentBean();
                    // The row tap action runs only when the module defines one. The page gets an
                    // OK reply in either case.
                    if (contentBean.getNativeRowTapActionForPro() != null) {
                        activityHelper.handleRowAction(contentBean.getNativeRowTapActionForPro(), instance);
                    }
                    function.onCallBack(JSON.toJSONString(CallResponse.createOK()));
                });

                // The page's refresh button forces the download prompt. Once the prompt's work
                // ends, through download, skip or failure, the page gets a null reply and the page
                // URL is reloaded.
                mBridgeWebView.registerHandler("reloadData", (__, function) -> {
                    downloadAllInstances(true, () -> {
                        function.onCallBack(null);
                        reloadWebView(true);
                    });
                });

                // The page's photo request is passed to activityHelper with its "ids" turned into
                // an int array. When the helper reports completion, the list data is refreshed in
                // place and the page gets an OK reply.
                mBridgeWebView.registerHandler("takePhoto", (data, function) -> {
                    Map params = null;
                    try {
                        params = JSON.parseObject(data);
                    } catch (Exception e) {
                        Timber.e(e);
                        return;
                    }

                    if (params.get("ids") != null) {
                        Object ids = params.get("ids");
                        if (ids instanceof List) {
                            List list = (List) ids;
                            // JSON numbers can arrive as Double, Long, BigDecimal or Integer, so
                            // each element is narrowed to int one at a time. An element of any
                            // other type leaves 0 in its slot.
                            final int[] idsParams = new int[list.size()];
                            for (int idsIndex = 0; idsIndex < idsParams.length; idsIndex++) {
                                Object idObj = list.get(idsIndex);
                                if (idObj instanceof Double) {
                                    idsParams[idsIndex] = ((Double) idObj).intValue();
                                } else if (idObj instanceof Long) {
                                    idsParams[idsIndex] = ((Long) idObj).intValue();
                                } else if (idObj instanceof BigDecimal) {
                                    idsParams[idsIndex] = ((BigDecimal) idObj).intValue();
                                } else if (idObj instanceof Integer) {
                                    idsParams[idsIndex] = (Integer) idObj;
                                }
                            }
                            // The parsed map is changed in place, so the helper receives the int
                            // array under "ids" instead of the JSON list.
                            params.put("ids", idsParams);
                        }
                    }

                    activityHelper.takePhoto(params, () -> {
                        reloadWebView(false);
                        function.onCallBack(JSON.toJSONString(CallResponse.createOK()));
                    });

                });
            }
        }.setContext(getContext());
    }

    /**
     * Reloads without forcing. When the page is already loaded and reload is false, this sends
     * updateData with reload set to false.
     */
    private void reloadWebView(boolean reload) {
        reloadWebView(reload, false);
    }

    private void reloadWebView(boolean reload, boolean force) {
        if (mTenantModuleEntity == null || mTenantModuleEntity.initContentBean() == null) {
            // Without a module or its content the error route is loaded and the loaded flag stays
            // unchanged.
            mBridgeWebView.loadUrl("file:///android_asset/local/index.html#/error?_origin=listFragment");
            return;
        } else {
            Timber.e("reloadWebView(%s)", reload);
            // A full URL load happens on the first call or when reload is requested. Otherwise the
            // loaded page is only asked to refetch its data.
            if (!mWebViewHasLoaded || reload) {
                mWebViewHasLoaded = true;
                // The current time in the query string makes each load URL differ from the one
                // before.
                mBridgeWebView.loadUrl("file:///android_asset/local/index.html?_t=" + System.currentTimeMillis() + "#/list?_origin=listFragment");
            } else if (mBridgeWebView != null) {
                Map map = new TreeMap<String, Object>();
                // The force argument is forwarded to the page as its reload flag. The search
                // triggers send true here through delayHandler.
                map.put("reload", force);
                String value = JSON.toJSONString(map);
                mBridgeWebView.callHandler("updateData", value, value1 -> {
                    Timber.v("ListFragment::reloadWebView数据已更新");
                });
            }
        }
    }

    /**
     * Only the three-line and image-text native templates are reshaped. Each row is copied into a
     * TreeMap and gains title, subtitle, desc and topRight strings, plus a leftThumbnail file list
     * for the image template. For any other template the same list is returned unchanged. For
     * example, title columns with formulas <1> and <2> on a row {"<1>": "A", "<2>": "B"} give the
     * title "A B".
     */
    private static List<Map<String, Object>> translateInstances(List<Map<String, Object>> instances,
                                                                TenantModuleEntity tenantModuleEntity) {
        TenantModuleEntity.Content contentBean = tenantModuleEntity.initContentBean();
        String nativeTemplate = contentBean == null ? null : contentBean.getNativeTemplate();
        boolean hasNativeTemplate = TenantModuleEntity.Content.NATIVE_TEMPLATE_THREE_LINES.equals(nativeTemplate);
        boolean hasNativeTemplateImg = TenantModuleEntity.Content.NATIVE_TEMPLATE_IMAGE_TEXT.equals(nativeTemplate);
        if (hasNativeTemplate || hasNativeTemplateImg) {
            // Native keys are matched on leaf columns, so a grouped column header never supplies a
            // value.
            List<TenantModuleEntity.TableColumn> flatTableColumns = getFlatTableColumns(contentBean.getTableColumns());
            List<TenantModuleEntity.TableColumn> title = _getTableColumnsForNativeKeyEquals(flatTableColumns, "title");
            List<TenantModuleEntity.TableColumn> subtitle = _getTableColumnsForNativeKeyEquals(flatTableColumns, "subtitle");
            List<TenantModuleEntity.TableColumn> desc = _getTableColumnsForNativeKeyEquals(flatTableColumns, "desc");
            List<TenantModuleEntity.TableColumn> topRight = _getTableColumnsForNativeKeyEquals(flatTableColumns, "topRight");
            // leftThumbnail stays null for the three-line template, which keeps the key out of its
            // rows.
            List<TenantModuleEntity.TableColumn> leftThumbnail = hasNativeTemplateImg
                    ? _getTableColumnsForNativeKeyEquals(flatTableColumns, "leftThumbnail") : null;
            List<Map<String, Object>> newItems = new ArrayList<>(instances.size());
            for (Map map : instances) {
                Map newItem = new TreeMap();
                // The original row is not changed. Its entries are copied so that the added
                // display keys exist only in the copy.
                for (String key : (Set<String>) map.keySet()) {
                    newItem.put(key, map.get(key));
                }
                newItem.put("title", concatTableColumnsValues(title, map));
                newItem.put("subtitle", concatTableColumnsValues(subtitle, map));
                newItem.put("desc", concatTableColumnsValues(desc, map));
                newItem.put("topRight", concatTableColumnsValues(topRight, map));
                if (leftThumbnail != null) {
                    newItem.put("leftThumbnail", concatTableColumnsFiles(leftThumbnail, map));
                }
                newItems.add(newItem);
            }
            instances = newItems;
        }
        return instances;
    }

    /**
     * Returns the leaf columns in depth-first order. A column that has children is replaced by its
     * descendants and is not kept itself.
     */
    private static List<TenantModuleEntity.TableColumn> getFlatTableColumns(List<TenantModuleEntity.TableColumn> columns) {
        List<TenantModuleEntity.TableColumn> result = new ArrayList<>();
        _getFlatTableColumns(columns, result);
        return result;
    }

    /**
     * A null or empty list adds nothing, which also ends the recursion at leaves whose children
     * list is empty.
     */
    private static void _getFlatTableColumns(List<TenantModuleEntity.TableColumn> columns, List<TenantModuleEntity.TableColumn> result) {
        if (columns == null || columns.isEmpty()) return;
        for (TenantModuleEntity.TableColumn column : columns) {
            if (column.getChildren() != null && !column.getChildren().isEmpty()) {
                _getFlatTableColumns(column.getChildren(), result);
            } else {
                result.add(column);
            }
        }
    }

    /**
     * Exact match on nativeKey. A column whose nativeKey is null never matches because the
     * comparison starts from the argument.
     */
    private static List<TenantModuleEntity.TableColumn> _getTableColumnsForNativeKeyEquals(List<TenantModuleEntity.TableColumn> columns, String nativeKey) {
        List<TenantModuleEntity.TableColumn> result = new ArrayList<>();
        for (TenantModuleEntity.TableColumn column : columns) {
            if (!nativeKey.equals(column.getNativeKey())) continue;
            result.add(column);
        }
        return result;
    }

    /**
     * Joins the column values in column order and prefers a formula's "#summary" value when the
     * row has that key. A separator is added after a non-null value only when it is not the last
     * column, so the values "A" and null give "A " with a trailing space, while null and "B" give
     * "B".
     */
    private static String concatTableColumnsValues(List<TenantModuleEntity.TableColumn> columns, Map<String, Object> instance) {
        StringBuilder sb = new StringBuilder();
        for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
            String formula = columns.get(columnIndex).getFormula();
            Object value;
            // containsKey rather than a null check means a "#summary" key that is present with a
            // null value still wins, and that column contributes nothing.
            if (instance.containsKey(formula + "#summary")) {
                value = instance.get(formula + "#summary");
            } else {
                value = instance.get(formula);
            }
            if (value != null) {
                sb.append(value);
                if (columnIndex < columns.size() - 1) {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates the file lists found under each column's formula into one list. Values that are
     * not lists are skipped, and "#summary" keys are not consulted here.
     */
    private static List<Map<String, Object>> concatTableColumnsFiles(List<TenantModuleEntity.TableColumn> columns, Map<String, Object> instance) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
            String formula = columns.get(columnIndex).getFormula();
            Object value = instance.get(formula);
            if (value instanceof List) {
                result.addAll((List<Map<String, Object>>) value);
            }
        }
        return result;
    }

    /**
     * Offline, it answers from the local database: it sums tab values over all rows that match the
     * search box, then returns either the rows for instanceIds in that order or one page of rows.
     * With a known location, that page is sorted by distance. Online, the whole request goes to
     * getInstancesFromServer. The callback receives the response before this method returns on the
     * offline path.
     */
    private void getInstancesForWebView(int page,
                                        int pageSize,
                                        String keywords,
                                        List<Integer> instanceIds,
                                        Callback<Void, ListResponse> callback) {
        // resultTabs stays null when the module has no stored tabs, so the page then receives null
        // tableTabs rather than an empty array.
        ListResponse response = ListResponse.createOkay();
        TabValueEntity tabValueEntity = TabValueEntity.query(mTenantModuleEntity.getId());
        List<TabValueEntity.Tab> tabs = tabValueEntity == null ? null : tabValueEntity.getTabs();
        List<TenantModuleEntity.TableTab> resultTabs = null;
        if (tabs != null && !tabs.isEmpty()) {
            resultTabs = new ArrayList<>();
        }
        // The search text is read directly from the field here. The keywords argument, which a
        // replay sets to null, is used only by the id-list and count queries below.
        String inputKeywords = mKeywordsEditText.getText().toString();
        if (inputKeywords.length() == 0) {
            inputKeywords = null;
        }
        if (mIsOfflineSupport) {
            List<Map<String, Object>> resultInstances = new ArrayList<>();
            // Loads every row that matches the search box, up to 100000. It is used for the tab
            // sums and for the in-memory distance sort. totalCount starts at this size and is
            // replaced below when no id list is given.
            List<InstanceEntity> allInstances = InstanceEntity.queryAll(mTenantModuleId, 1, 100000, inputKeywords);
            long totalCount = allInstances.size();
            // calculate tab value
            if (tabs != null && !tabs.isEmpty() && resultTabs != null) {
                // Each tab's value is the sum of its stored per-row values over the matching rows.
                // A missing value counts as 0. For example, stored values {"3": 1, "5": 2} with
                // matching rows 3, 4 and 5 give 3.
                for (TabValueEntity.Tab tab : tabs) {
                    int tabValue = 0;
                    for (InstanceEntity instance : allInstances) {
                        Integer value = tab.getValues() == null ? null : tab.getValues().get(String.valueOf(instance.getCiId()));
                        if (value == null) {
                            value = 0;
                        }
                        tabValue += value;
                    }
                    TenantModuleEntity.TableTab tableTab = new TenantModuleEntity.TableTab();
                    tableTab.setName(tab.getName());
                    tableTab.setColor(tab.getColor());
                    tableTab.setValue(tabValue);
                    resultTabs.add(tableTab);
                }
            }

            // With an id list, rows are fetched, keyed by ciId and then emitted in the list's
            // order. Ids with no matching row are dropped. These rows get no lng, lat or distance
            // keys added.
            if (instanceIds != null) {
                List<InstanceEntity> instanceEntities = InstanceEntity.queryAll(mTenantModuleId,
                        page, pageSize, instanceIds, keywords);
                Map<Integer, InstanceEntity> map = new TreeMap<>();
                for (InstanceEntity ie : instanceEntities) {
                    map.put(ie.getCiId(), ie);
                }
                for (Integer ciId : instanceIds) {
                    InstanceEntity ie = map.get(ciId);
                    if (ie != null)
                        resultInstances.add(JSON.parseObject(ie.getJson()));
                }
            } else {
                // Without an id list, the total is the database count for the keywords argument,
                // not the size of the loaded list.
                totalCount = InstanceEntity.queryCount(mTenantModuleId, keywords);
                List<InstanceEntity> instanceEntities;
                // The location is read only for page 1 and kept in lastLocation. Later pages reuse
                // it so that every page is cut from the same ordering. Both fine and coarse
                // permission are needed, otherwise the distance sort is off.
                if (page == 1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(),
                            permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        lastLocation = LocationUtils.getLastLocation();
                    } else {
                        lastLocation = null;
                    }
                }
                // With a location, every loaded row gets a distance, the whole list is sorted, and
                // the page is sliced from it. For example, page 3 with size 20 over 45 rows gives
                // start 40 and end 60, clipped to 45, so 5 rows. Page 4 starts at 60 and returns
                // an empty page.
                if (lastLocation != null) {
                    for (InstanceEntity entity : allInstances) {
                        entity.setDistance(
                                LocationUtils.getDistance(lastLocation.getLatitude(),
                                        lastLocation.getLongitude(),
                                        entity.getLat(), entity.getLng()));
                    }
                    // List.sort is available only from API 24, so older devices use
                    // Collections.sort with the same comparator.
                    if (Build.VERSION.SDK_INT >= 24) {
                        allInstances.sort((o1, o2) -> sortInstanceEntity(lastLocation, o1, o2));
                    } else {
                        Collections.sort(allInstances, (o1, o2) -> sortInstanceEntity(lastLocation, o1, o2));
                    }
                    int start = (page - 1) * pageSize;
                    int end = start + pageSize;
                    // A page past the end answers at once with no rows but with the real count and
                    // tabs.
                    if (start >= allInstances.size()) {
                        response.setData(new ArrayList<>());
                        response.setTotalCount(totalCount);
                        response.setTableTabs(resultTabs);
                        callback.onCallback(response);
                        return;
                    }
                    if (end >= allInstances.size()) {
                        end = allInstances.size();
                    }
                    instanceEntities = new ArrayList<>(end - start);
                    instanceEntities.addAll(allInstances.subList(start, end));
                } else {
                    // Without a location the database does the paging. Distances are cleared, so
                    // no distance key is added to these rows.
                    instanceEntities = InstanceEntity.queryAll(mTenantModuleId,
                            page, pageSize, keywords);
                    for (InstanceEntity entity : instanceEntities) {
                        entity.setDistance(null);
                    }
                }
                // Each stored JSON row is parsed again. lng, lat and distance are filled in only
                // when the stored JSON lacks them, and the distance is cut to a whole number.
                for (InstanceEntity ie : instanceEntities) {
                    Map map = JSON.parseObject(ie.getJson());
                    if (!map.containsKey("lng")) {
                        map.put("lng", ie.getLng());
                    }
                    if (!map.containsKey("lat")) {
                        map.put("lat", ie.getLat());
                    }
                    if (!map.containsKey("distance")) {
                        if (ie.getDistance() != null) {
                            map.put("distance", (int) ((double) ie.getDistance()));
                        }
                    }
                    resultInstances.add(map);
                }
            }
            response.setData(resultInstances);
            response.setTotalCount(totalCount);
            response.setTableTabs(resultTabs);
            callback.onCallback(response);
        } else {
            getInstancesFromServer(page, pageSize, inputKeywords, instanceIds, callback);
        }
    }

    /**
     * The location used for distance sorting, refreshed only when page 1 is requested.
     */
    private Location lastLocation;

    /**
     * Comparator for the distance sort. The ordering rules follow one another down this method.
     */
    private static int sortInstanceEntity(Location lastLocation, InstanceEntity ie1, InstanceEntity ie2) {
        double lng1 = ie1.getLng();
        double lat1 = ie1.getLat();
        double lng2 = ie2.getLng();
        double lat2 = ie2.getLat();
        // A longitude of exactly 0 counts as no coordinates. Two such rows compare by summary, and
        // one such row sorts before any row with coordinates. For example, a row with lng 0
        // precedes a row with lng 120. With no location, rows with coordinates compare by summary.
        if (lng1 == 0 && lng2 == 0) {
            return sortInstanceEntityBySummary(ie1, ie2);
        } else if (lng1 == 0) {
            return -1;
        } else if (lng2 == 0) {
            return 1;
        } else if (lastLocation == null) {
            return sortInstanceEntityBySummary(ie1, ie2);
        }
        // Distances are unboxed here. They were set for every row before sorting, so rows with
        // coordinates compare by distance, with 50 before 300, and equal distances fall back to
        // summary.
        double distance1 = ie1.getDistance();
        double distance2 = ie2.getDistance();
        if (distance1 < distance2) {
            return -1;
        } else if (distance1 == distance2) {
            return sortInstanceEntityBySummary(ie1, ie2);
        } else {
            return 1;
        }
    }

    /**
     * Null summaries sort first, two nulls are equal, and other summaries are ordered by the
     * Chinese-locale collator.
     */
    private static int sortInstanceEntityBySummary(InstanceEntity ie1, InstanceEntity ie2) {
        String sum1 = ie1.getSummary();
        String sum2 = ie2.getSummary();
        if (sum1 == null && sum2 == null) {
            return 0;
        } else if (sum1 == null) {
            return -1;
        } else if (sum2 == null) {
            return 1;
        }
        return CHINA_COLLATOR.compare(sum1, sum2);
    }

    /**
     * Builds a JSON request for one page of the module's rows, with optional id and keyword
     * filters. An online list shows a progress dialog around the call. The row ids, and the member
     * ids of grouped rows, are normalized with safeId. When the module groups rows, the member
     * rows are fetched in a second request and attached before transferSources runs. Errors reach
     * the callback as a response with an error code and no rows.
     */
    private void getInstancesFromServer(int page, int pageSize, String keywords, List<Integer> instanceIds,
                                        Callback<Void, ListResponse> callback) {
        // A TreeMap keeps the JSON keys in sorted order, so the same arguments always produce the
        // same request body.
        Map<String, Object> params = new TreeMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("tenantModuleId", mTenantModuleId);
        params.put("isResumeFormula", true);

        List<Map<String, Object>> filters = new ArrayList<>(2);
        // When both filters are present they are combined. instanceIds limits by "<id>", and
        // keywords limits by "<summary>".
        if (instanceIds != null) {
            Map<String, Object> filter = new TreeMap<>();
            filter.put("viewId", "ListFragmentFilter");
            filter.put("formula", "<id>");
            filter.put("comparasion", "in");
            filter.put("value", instanceIds);
            filters.add(filter);
        }
        if (keywords != null && keywords.length() > 0) {
            // 构建关键字查询
            Map<String, Object> filter = new TreeMap<>();
            filter.put("viewId", "appProKeywords");
            filter.put("formula", "<summary>");
            filter.put("comparasion", "includes");
            filter.put("value", keywords);
            filters.add(filter);
        }
        // The filter list is sent as a JSON string inside the JSON body, not as a nested array,
        // and it is left out when empty.
        if (!filters.isEmpty()) {
            params.put("filters", JSON.toJSONString(filters));
        }
        String json = JSON.toJSONString(params);

        // The body is posted as UTF-8 JSON. The same encoding is used for the requery and for the
        // related-module requests.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Callback<Void, ListResponse> newCallback = callback;
        // Only an online list shows progress here, and the wrapped callback hides it before
        // passing the result on. The offline bulk download shows its own progress messages around
        // this call.
        if (!mIsOfflineSupport) {
            showProgress();
            newCallback = listResponse -> {
                hideProgress();
                callback.onCallback(listResponse);
                return null;
            };
        }
        Callback<Void, ListResponse> finalCallback = newCallback;
        apiService.getInstances(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<InstanceInfoResponse>() {
                    @Override
                    protected void onSuccess(InstanceInfoResponse instanceInfoResponse) {
                        // Data and pagination can each be missing. totalCount stays null without
                        // pagination metadata, and missing data becomes an empty list.
                        List<Map<String, Object>> subInstances = instanceInfoResponse.getData();
                        ListResponse response = ListResponse.createOkay();
                        if (instanceInfoResponse.getMeta() != null
                                && instanceInfoResponse.getMeta().getPagination() != null) {
                            response.setTotalCount(instanceInfoResponse.getMeta().getPagination().getTotal());
                        }
                        if (subInstances == null) {
                            subInstances = new ArrayList<>();
                        }
                        // Ids are replaced with safeId results, so later code can compare them as
                        // Integer and cast them directly.
                        for (Map map : subInstances) {
                            map.put("id", InstanceEntity.safeId(map.get("id")));
                        }
                        // 再查一波
                        List<String> groupByTableColumns = mTenantModuleEntity.initContentBean().getGroupByTableColumns();
                        // For grouped modules, each group row's "ids" list is normalized and
                        // collected, and every member row is then fetched in one request of up to
                        // 100000 rows.
                        if (groupByTableColumns != null && !groupByTableColumns.isEmpty()) {
                            List<Integer> allBelongIds = new ArrayList<>();
                            if (!subInstances.isEmpty()) {
                                for (Map map : subInstances) {
                                    Object ids = map.get("ids");
                                    if (ids instanceof List) {
                                        List<Integer> listIds = new ArrayList<>();
                                        for (Object id : (List<Object>) ids) {
                                            listIds.add(InstanceEntity.safeId(id));
                                        }
                                        map.put("ids", listIds);
                                        allBelongIds.addAll(listIds);
                                    }
                                }
                            }

                            // The requery sets withoutTenantModuleGroup and filters by the
                            // collected ids, so it returns the member rows themselves rather than
                            // grouped rows.
                            Map<String, Object> filter = new TreeMap<>();
                            filter.put("viewId", "idsForRequery");
                            filter.put("formula", "<id>");
                            filter.put("comparasion", "in");
                            filter.put("value", allBelongIds);
                            Map<String, Object> requeryParams = new TreeMap<>();
                            requeryParams.put("page", 1);
                            requeryParams.put("pageSize", 100000);
                            requeryParams.put("tenantModuleId", mTenantModuleId);
                            requeryParams.put("withoutTenantModuleGroup", true);
                            requeryParams.put("isResumeFormula", true);
                            requeryParams.put("filters", JSON.toJSONString(new Object[]{filter}));
                            String requeryJson = JSON.toJSONString(requeryParams);

                            RequestBody requeryBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requeryJson);

                            // An effectively final copy for the inner observer, since subInstances
                            // is reassigned above.
                            List<Map<String, Object>> finalSubInstances = subInstances;
                            apiService.getInstances(requeryBody)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseObserver<InstanceInfoResponse>() {
                                        @Override
                                        protected void onSuccess(InstanceInfoResponse neoResponse) {
                                            List<Map<String, Object>> neoInstances = neoResponse.getData();
                                            if (neoInstances == null) {
                                                neoInstances = new ArrayList<>();
                                            }
                                            // Member rows are keyed by their normalized id, so
                                            // each group row can collect its members in the order
                                            // of its own "ids" list.
                                            Map<Integer, Map<String, Object>> neoIdToInstanceMap = new TreeMap<>();
                                            for (Map<String, Object> neoInstance : neoInstances) {
                                                int ciId = InstanceEntity.safeId(neoInstance.get("id"));
                                                neoInstance.put("id", ciId);
                                                neoIdToInstanceMap.put(ciId, neoInstance);
                                            }

                                            // Each group row gets an "itemsTemp" list of its
                                            // member rows. Ids missing from the requery result are
                                            // skipped. transferSources later replaces itemsTemp
                                            // with second-level groups.
                                            for (Map map : finalSubInstances) {
                                                Object ids = map.get("ids");
                                                if (ids instanceof List) {
                                                    List<Map<String, Object>> itemsTemp = new ArrayList<>();
                                                    for (Integer ciId : (List<Integer>) ids) {
                                                        Map<String, Object> neoInstance = neoIdToInstanceMap.get(ciId);
                                                        if (neoInstance != null) {
                                                            itemsTemp.add(neoInstance);
                                                        }
                                                    }
                                                    map.put("itemsTemp", itemsTemp);
                                                }
                                            }
                                            List<Map<String, Object>> transferred = transferSources(finalSubInstances);
                                            response.setData(transferred);
                                            finalCallback.onCallback(response);
                                        }

                                        @Override
                                        protected void onFailure(String msg) {
                                            Timber.e(msg);
                                            Toast.makeText(getContext(),
                                                    "下载失败：" + msg,
                                                    Toast.LENGTH_LONG).show();
                                            // A failed requery keeps the total from the first
                                            // request but marks the response as an error with no
                                            // rows, so the caller sees the failure.
                                            response.setErrorCode(ListResponse.ERROR_CODE_ERROR);
                                            response.setMsg(msg);
                                            response.setData(new ArrayList<>());
                                            finalCallback.onCallback(response);
                                        }
                                    });
                        } else {
                            // Without grouping, transferSources finds no group columns and returns
                            // the list unchanged.
                            subInstances = transferSources(subInstances);
                            response.setData(subInstances);
                            finalCallback.onCallback(response);
                        }

                    }

                    @Override
                    protected void onFailure(String msg) {
                        Timber.tag(TAG).e("getInstancesFromServer error: %s", msg);
                        Toast.makeText(getContext(),
                                "下载失败：" + msg,
                                Toast.LENGTH_LONG).show();
                        // The first request's failure reaches the caller as an error response with
                        // the message and an empty row list.
                        finalCallback.onCallback(ListResponse.createError(msg));
                    }
                });
    }

    /**
     * Collects the formula keys named in the native item layout and, when the module has a second
     * grouping level, splits each row's itemsTemp into groups keyed by the second-level columns.
     * The group list goes under "groups" and the member count under "items.length". Rows are
     * changed in place and the same list is returned.
     */
    private List<Map<String, Object>> transferSources(List<Map<String, Object>> sources) {
        String json;
        TenantModuleEntity.Content contentBean = mTenantModuleEntity.initContentBean();
        json = contentBean.getCustomLayoutItemForNative();
        Set<String> formulas = new TreeSet<>();
        if (json != null) {
            // Matches angle-bracketed runs of digits, commas and spaces, such as <12> or <3, 4>,
            // but not <summary>. A TreeSet removes repeats.
            Matcher matcher = Pattern.compile("<[\\d, ]+>").matcher(json);
            while (matcher.find()) {
                formulas.add(matcher.group(0));
            }
        }

        Set<String> keys = new TreeSet<>();
        for (String formula : formulas) {
            keys.add(formula);
            // A formula's "#summary" key is kept only when the layout text itself contains it.
            // json is non-null here, since formulas is empty whenever json is null.
            if (json.contains(formula + "#summary")) {
                keys.add(formula + "#summary");
            }
        }

        List<String> groupByTableColumns = contentBean.getGroupByTableColumns();
        if (groupByTableColumns != null && !groupByTableColumns.isEmpty()) {

            List<String> groupBy2ViewIds = contentBean.getGroupBy2TableColumns();
            // Without second-level group columns, itemsTemp stays on each row and no groups are
            // built.
            if (groupBy2ViewIds != null && !groupBy2ViewIds.isEmpty()) {
                List<String> groupBy2Formulas = new ArrayList<>(groupBy2ViewIds.size());
                List<TenantModuleEntity.TableColumn> flattenTableColumns = contentBean.getFlattenTableColumns();
                // Each second-level view id is resolved to its column's formula by a linear search
                // of the flattened columns.
                for (String viewId : groupBy2ViewIds) {
                    TenantModuleEntity.TableColumn found = null;
                    for (TenantModuleEntity.TableColumn column : flattenTableColumns) {
                        if (column.getViewId().equals(viewId)) {
                            found = column;
                            break;
                        }
                    }
                    // A view id with no matching column is logged and skipped, so grouping uses
                    // only the formulas that were found.
                    if (found != null) {
                        groupBy2Formulas.add(found.getFormula());
                    } else {
                        Timber.e("配置错误！不存在的再汇总列");
                    }
                }
                for (Map item : sources) {
                    Object itemsTemp = item.get("itemsTemp");
                    // Rows without itemsTemp, such as those from a failed member lookup, are left
                    // as they are.
                    if (itemsTemp == null) continue;
                    List<Map<String, Object>> itemsTempList = (List) itemsTemp;
                    List<Map<String, Object>> groups = __groupForSources(itemsTempList, groupBy2Formulas, keys);
                    item.put("groups", groups);
                    // itemsTemp is removed once it is grouped. Only its length survives under
                    // "items", which keeps the payload sent to the page small.
                    item.remove("itemsTemp");
                    Map items = new TreeMap();
                    items.put("length", itemsTempList.size());
                    item.put("items", items);
                }
            }
        }
        return sources;
    }

    /**
     * Appends leaf columns in depth-first order into the given list and returns that same list.
     * Leaves without a view id are left out, which is why the sort builder below sees only columns
     * that can be addressed by view id.
     */
    private static List<TenantModuleEntity.TableColumn> _flattenTableColumns(List<TenantModuleEntity.TableColumn> columns, List<TenantModuleEntity.TableColumn> flatColumns) {
        for (TenantModuleEntity.TableColumn column : columns) {
            if (column.getChildren() == null || column.getChildren().isEmpty()) {
                if (column.getViewId() != null) {
                    flatColumns.add(column);
                }
            } else {
                _flattenTableColumns(column.getChildren(), flatColumns);
            }
        }
        return flatColumns;
    }

    /**
     * Copies each leaf column's value into the row under the column's label, preferring the
     * "#summary" value, and recurses into grouped columns. Leaves without a view id are skipped.
     */
    private void _transferWithColumns(Map<String, Object> sourceItems, List<TenantModuleEntity.TableColumn> columns) {
        for (TenantModuleEntity.TableColumn column : columns) {
            if (column.getChildren() == null || column.getChildren().isEmpty()) {
                if (column.getViewId() != null) {
                    if (sourceItems.containsKey(column.getFormula() + "#summary")) {
                        sourceItems.put(column.getLabel(), sourceItems.get(column.getFormula() + "#summary"));
                    } else {
                        sourceItems.put(column.getLabel(), sourceItems.get(column.getFormula()));
                    }
                }
            } else {
                _transferWithColumns(sourceItems, column.getChildren());
            }
        }
    }

    /**
     * Groups rows by the text of their values in the given formulas, keeping groups in order of
     * first appearance. Each group holds the shared fields of its first row and a trimmed copy of
     * every member row.
     */
    private List<Map<String, Object>> __groupForSources(List<Map<String, Object>> itemsTemp, List<String> groupByFormulas, Collection<String> keys) {
        List<Map<String, Object>> groups = new ArrayList<>();

        for (Map item : itemsTemp) {
            // The group id is "gid:" followed by each formula's value and a fixed separator. For
            // example, values "North" and null give "gid:North&%@#!*null&%@#!*", so a null value
            // groups separately from a non-null value.
            StringBuilder sb = new StringBuilder();
            sb.append("gid:");
            for (String formula : groupByFormulas) {
                sb.append(item.get(formula));
                sb.append("&%@#!*");
            }
            Map<String, Object> group = null;
            // Linear search over the groups built so far. Ids are unique because new groups are
            // made only when no match is found.
            for (Map<String, Object> g : groups) {
                if (sb.toString().equals(g.get("id"))) {
                    group = g;
                }
            }
            if (group == null) {
                group = new TreeMap<>();
                for (String key : (Set<String>) item.keySet()) {
                    // A new group copies from its first row only the id lists, the summaries and
                    // the fields whose keys start with a layout formula.
                    if ("ids".equals(key)
                            || "summary".equals(key)
                            || "<summary>".equals(key)
                            || ___startsWithInCollection(keys, key)) {
                        group.put(key, item.get(key));
                    }
                }
                // "__group" marks the entry as a group, and its id is the composed key rather than
                // a row id.
                group.put("__group", true);
                group.put("id", sb.toString());
                group.put("items", new ArrayList<>());
                groups.add(group);
            }
            Map<String, Object> map = new TreeMap<>();
            for (String key : (Set<String>) item.keySet()) {
                // Helper keys ending in "#ids", "#count" or "#detail" are dropped. A "#summary"
                // key is kept only when the layout names that exact key.
                if (key.endsWith("#ids") || key.endsWith("#count") || key.endsWith("#detail")) {
                    continue;
                } else if (key.endsWith("#summary")) {
                    if (!keys.contains(key)) continue;
                }
                // Besides id and ids, only keys that start with a layout formula reach the member
                // copy.
                if ("id".equals(key) || "ids".equals(key) || ___startsWithInCollection(keys, key)) {
                    Object value = item.get(key);
                    map.put(key, value);
                    if (value instanceof List) {
                        for (Object fileInfo : (List) value) {
                            if (fileInfo instanceof Map) {
                                Map<String, Object> map1 = (Map<String, Object>) fileInfo;
                                // For file entries with a path and a mime type, "extra" is removed
                                // from the shared map object itself, so the original row loses it
                                // too.
                                if (!map1.containsKey("path") || !map1.containsKey("mimeType") || map1.get("path") == null) {
                                    continue;
                                }
                                map1.remove("extra");
                            }
                        }
                    }
                }
            }
            ((List<Map<String, Object>>) group.get("items")).add(map);
        }

        // Groups appear in the order their first row appeared in itemsTemp.
        return groups;
    }

    /**
     * True when the key starts with any entry in the collection. For example, the formula <1>
     * matches <1>#summary, but not <10>, because the closing bracket is part of the prefix.
     */
    private static boolean ___startsWithInCollection(Collection<String> prefix, String key) {
        if (key == null) return false;
        if (prefix == null || prefix.isEmpty()) return false;
        for (String k : prefix) {
            if (key.startsWith(k)) return true;
        }
        return false;
    }

    /**
     * Decides whether to rebuild the offline copy and asks the user first. It is skipped with no
     * network and blocked while uploads are pending. It prompts when forced, when the cache tag is
     * missing, or when the tag is older than seven days. Otherwise it calls back at once.
     */
    private void downloadAllInstances(boolean reloadForce, PureCallback callback) {
        // Without network the callback runs before the toast, so the caller can go on with
        // whatever local rows exist.
        if (!NetWorkUtils.isNetworkConnected()) {
            callback.onCallback();
            Toast.makeText(getContext(), "网络错误，暂停下载！", Toast.LENGTH_LONG).show();
            return;
        }

        InstanceCacheTagEntity cacheTagEntity = InstanceCacheTagEntity.query(mTenantModuleId);
        // 1000 * 60 * 60 * 24 * 7 is 604,800,000, which fits in int, so the product computed in
        // int does not overflow.
        long maxInvalidTime = 1000 * 60 * 60 * 24 * 7; // 7天
        boolean isDataInvalid = cacheTagEntity == null
                || (System.currentTimeMillis() - cacheTagEntity.getUpdateTime()) > maxInvalidTime;
        if (reloadForce || isDataInvalid) {
            // Downloading clears upload tasks in _clearLocalData, so pending uploads block it. The
            // user is told, the upload service is started, and the method returns without calling
            // callback.
            long allUnuploadCount = UploadTaskEntity.queryAllUnuploadCount();
            if (allUnuploadCount > 0) {
                Activity activity = getActivity();
                if (getContext() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("目前仍有" + allUnuploadCount + "张图片未上传，请在上传后执行此操作")
                            .setTitle("提示")
                            .setPositiveButton("确认", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                if (activity != null) {
                    activity.startService(new Intent(activity, UploadTaskService.class));
                }
                return;
            }
            // The dialog has three forms: a first download, an expired copy when a tag exists, and
            // a manual reload when the copy is still fresh. Only the manual form has a neutral
            // button.
            MaterialDialog.Builder builder = new MaterialDialog
                    .Builder(getActivity())
                    .title("提示");
            String content;
            String negativeText;
            String neutralText = null;
            if (isDataInvalid) {
                content = "下载离线数据需要一些时间，确定下载？";
                if (cacheTagEntity != null) {
                    content = "数据已过期，确定重新下载离线数据？";
                }
                builder.positiveText("确定");
                negativeText = "取消";
            } else {
                content = "确定重新下载离线数据？";
                builder.positiveText("重新下载");
                negativeText = "仅刷新";
                neutralText = "取消";
            }
            // When a tag exists, its update time is put in front of the message, formatted as
            // year-month-day hour:minute:second.
            if (cacheTagEntity != null) {
                content = "上次更新时间："
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cacheTagEntity.getUpdateTime()))
                        + "\n"
                        + content;
            }
            // The dialog can be cancelled with back but not by touching outside. The negative
            // button still calls callback, so the page reloads from the existing local rows.
            builder.content(content)
                    .negativeText(negativeText)
                    .cancelable(true)
                    .canceledOnTouchOutside(false)
                    .onPositive((dialog, action) -> {
                        // Order matters: rows are downloaded, local rows and upload tasks are
                        // cleared and the rows saved, the cache tag is stamped, then files are
                        // fetched. The tag is stamped before the files, so a cancelled file
                        // download still counts as fresh data. A failed download keeps the local
                        // rows and the tag, and only calls callback.
                        List<Map<String, Object>> filesToBeDownloaded = new ArrayList<>();
                        _downloadInstances(filesToBeDownloaded, () -> {
                            InstanceCacheTagEntity.update(mTenantModuleId);
                            _downloadFiles(filesToBeDownloaded, () -> {
                                if (callback != null) {
                                    callback.onCallback();
                                }
                            });
                        }, () -> {
                            if (callback != null) {
                                callback.onCallback();
                            }
                        });
                    })
                    .onNegative((dialog, action) -> {
                        if (callback != null) {
                            callback.onCallback();
                        }
                    });
            // The neutral button only dismisses the dialog and does not call callback.
            if (neutralText != null) {
                builder.neutralText(neutralText)
                        .onNeutral((dialog, action) -> {
                            dialog.dismiss();
                        });
            }
            builder.show();
        } else {
            // A fresh cache that is not forced skips the prompt and goes straight to callback.
            callback.onCallback();
        }
    }

    /**
     * Called only after a successful download. This module's rows and the upload tasks are deleted
     * just before the new rows are saved.
     */
    private void _clearLocalData() {
        InstanceEntity.deleteAll(mTenantModuleId);
        UploadTaskEntity.deleteAll();
        Timber.tag(TAG).v("clearLocalData 清除所有数据");
    }

    /**
     * Downloads every row of this module in one request (pageSize 100000), collects file entries
     * and saves the rows. If the row tap action navigates to another module, that module's related
     * rows are downloaded too. On every path callback, or failure when a download fails (the local
     * rows are then kept), runs before hideProgress.
     */
    private void _downloadInstances(List<Map<String, Object>> filesToBeDownloaded, PureCallback callback,
                                    PureCallback failure) {
        showProgress("正在下载数据……");
        // One request asks for page 1 with 100000 rows, no keywords and no id filter, which is
        // meant to cover the whole module in one call.
        getInstancesFromServer(1, 100000, null, null, listResponse -> {
            // On a server error nothing is deleted, so the previous offline copy is kept.
            if (listResponse.getErrorCode() != ListResponse.ERROR_CODE_OK) {
                failure.onCallback();
                hideProgress();
                return null;
            }
            _clearLocalData();
            List<Map<String, Object>> instances = listResponse.getData();
            showProgress("正在保存数据……");
            // Every map inside a list value that has a path and a mime type is treated as a file
            // entry. It is tagged with its field key as "formula", and its Double or Long ids are
            // narrowed to int so that _setFileDownloadSuccess can cast them to Integer. A file
            // already stored locally is marked downloaded and linked to its stored record.
            for (Map map : instances) {
                for (String key : (Set<String>) map.keySet()) {
                    Object obj = map.get(key);
                    if (obj instanceof List) {
                        for (Object fileInfo : (List) obj) {
                            if (fileInfo instanceof Map) {
                                Map<String, Object> map1 = (Map<String, Object>) fileInfo;
                                if (!map1.containsKey("path") || !map1.containsKey("mimeType") || map1.get("path") == null) {
                                    continue;
                                }
                                map1.put("formula", key);
                                if (map1.get("id") instanceof Double) {
                                    map1.put("id", ((Double) map1.get("id")).intValue());
                                } else if (map1.get("id") instanceof Long) {
                                    map1.put("id", ((Long) map1.get("id")).intValue());
                                }
                                if (map1.get("ciId") instanceof Double) {
                                    map1.put("ciId", ((Double) map1.get("ciId")).intValue());
                                } else if (map1.get("ciId") instanceof Long) {
                                    map1.put("ciId", ((Long) map1.get("ciId")).intValue());
                                }
                                if (map1.get("cmId") instanceof Double) {
                                    map1.put("cmId", ((Double) map1.get("cmId")).intValue());
                                } else if (map1.get("cmId") instanceof Long) {
                                    map1.put("cmId", ((Long) map1.get("cmId")).intValue());
                                }

                                FileResEntity fileResEntity = FileResEntity
                                        .pureQueryByPath((String) map1.get("path"));
                                if (fileResEntity != null) {
                                    map1.put("fileResEntityId", fileResEntity.getId());
                                    map1.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_SUCCESS);
                                }
                                // Entries are queued even when already stored and even when paths
                                // repeat. _downloadFiles removes repeated paths and marks stored
                                // files without downloading them.
                                filesToBeDownloaded.add(map1);
                            }
                        }
                    }
                }
            }
            // Rows are saved before any related module is fetched, so a failure later in the chain
            // still leaves this module's new rows in place.
            _saveToDatabase(instances, mTenantModuleEntity);
            String rowTapAction = mTenantModuleEntity.initContentBean().getNativeRowTapActionForPro();
            if (rowTapAction != null) {
                // When the row tap action navigates to another module, that module is resolved by
                // the key captured in group 1, and its related rows are downloaded as well.
                Matcher matcher = ActivityHelper.PATTERN_NAVIGATE_TO_MODULE.matcher(rowTapAction);
                if (matcher.find()) {
                    String tenantModuleKey = matcher.group(1);
                    _getTenantModuleEntityByKey(tenantModuleKey, tm -> {
                        // A key that cannot be resolved ends the chain normally. This module's
                        // rows are already saved.
                        if (tm == null) {
                            if (callback != null) {
                                callback.onCallback();
                            }
                            hideProgress();
                            return null;
                        }
                        // downloadedKeys starts with this module's key, so a link chain that leads
                        // back here stops instead of downloading it again.
                        _downloadInstancesForTenantModule(tm, instances, filesToBeDownloaded, () -> {
                            if (callback != null) {
                                callback.onCallback();
                            }
                            hideProgress();
                        }, () -> {
                            failure.onCallback();
                            hideProgress();
                        }, new TreeSet<>(Collections.singleton(mTenantModuleEntity.getKey())));
                        return null;
                    });
                    // The callback has been handed to the asynchronous chain, so the lambda
                    // returns here without calling it a second time.
                    return null;
                }
            }
            if (callback != null) {
                callback.onCallback();
            }
            hideProgress();
            return null;
        });
    }

    /**
     * Computes tab values for the rows with the V8 calculator first. Then, in one database
     * transaction, it inserts the rows and replaces the module's tab values. An exception shows a
     * toast with its message and is logged.
     */
    private void _saveToDatabase(List<Map<String, Object>> instances, TenantModuleEntity tenantModuleEntity) {
        List<TabValueEntity.Tab> tabs = TabValueEntity.generateTabsByTenantModule(tenantModuleEntity);
        // Tab values are computed before the transaction. If the calculator fails,
        // calculateTabValue returns early, and the tabs may hold values for only the rows before
        // the failing one.
        calculateTabValue(getContext(), tabs, instances);
        try {
            DbHelper.getDaoSession().callInTx(() -> {
                TenantModuleEntity.Content content = tenantModuleEntity.initContentBean();
                TenantModuleEntity.TableColumn locationColumn = null;
                // The location column is the first flattened column whose label equals the fixed
                // label text. Without one, no row gets coordinates.
                for (TenantModuleEntity.TableColumn tableColumn : content.getFlattenTableColumns()) {
                    if ("经纬度".equals(tableColumn.getLabel())) {
                        locationColumn = tableColumn;
                        break;
                    }
                }
                List<InstanceEntity> instanceEntities = new ArrayList<>(100);
                int maxJsonLength = 0;
                for (Map instance : instances) {
                    InstanceEntity entity = new InstanceEntity();
                    // The stored row id is the safeId of the row's "id". The module's refer id,
                    // own id and tenant id tag every row.
                    entity.setCiId(TenantModuleEntity.safeId(instance.get("id")));
                    entity.setCmId(tenantModuleEntity.getReferId());
                    entity.setTmId(tenantModuleEntity.getId());
                    entity.setTenantId(tenantModuleEntity.getTenantId());
                    // "summary" wins over "<summary>" when both exist.
                    if (instance.containsKey("summary")) {
                        String summary = (String) instance.get("summary");
                        entity.setSummary(summary);
                    } else if (instance.containsKey("<summary>")) {
                        String summary = (String) instance.get("<summary>");
                        entity.setSummary(summary);
                    }

                    if (locationColumn != null) {
                        // Coordinates are read from "<formula>#lng" and "<formula>#lat" and set
                        // only when they are Double. Other types leave the entity's default
                        // coordinates in place.
                        Object lng = instance.get(locationColumn.getFormula() + "#lng");
                        if (lng instanceof Double) {
                            entity.setLng((Double) lng);
                        }
                        Object lat = instance.get(locationColumn.getFormula() + "#lat");
                        if (lat instanceof Double) {
                            entity.setLat((Double) lat);
                        }
                    }

                    // The whole row is stored as JSON, and the list reads it back from here.
                    // maxJsonLength only feeds the debug log of the largest row.
                    entity.setJson(JSON.toJSONString(instance, SerializerFeature.DisableCircularReferenceDetect));
                    if (entity.getJson().length() > maxJsonLength) {
                        maxJsonLength = entity.getJson().length();
                        Timber.d("maxJsonLength = %d, entity.ciId = %d", maxJsonLength, entity.getCiId());
                    }

                    instanceEntities.add(entity);
                    // Rows are inserted in batches of 100. For example, 250 rows are inserted as
                    // 100 and 100 inside the loop, and the remaining 50 after it.
                    if (instanceEntities.size() == 100) {
                        InstanceEntity.insert(instanceEntities);
                        instanceEntities.clear();
                    }
                }
                if (!instanceEntities.isEmpty()) {
                    InstanceEntity.insert(instanceEntities);
                    instanceEntities.clear();
                }
                // Tab values are replaced rather than merged, inside the same transaction as the
                // row inserts.
                TabValueEntity.deleteAll(tenantModuleEntity.getId());
                TabValueEntity tabValueEntity = new TabValueEntity();
                tabValueEntity.setTmId(tenantModuleEntity.getId());
                tabValueEntity.setTabs(tabs);
                tabValueEntity.insert();
                return null;
            });
        } catch (Exception e) {
            ToastUtils.showLong("发生未知错误：" + e.getMessage());
            Timber.e(e);
        }
    }

    /**
     * Creates a V8 runtime, loads CALCULATOR, bridges console.log and console.error to Timber, and
     * runs the calculator once per row with the tabs serialized once. Each result entry i with
     * code 0 stores its value in tabs.get(i) under the row id as a string. A script error releases
     * the runtime, shows an error dialog when a context is given, and returns, keeping the values
     * of rows already processed.
     */
    public static void calculateTabValue(Context context, List<TabValueEntity.Tab> tabs, List<Map<String, Object>> instances) {
        V8 v8 = V8.createV8Runtime();
        // MemoryManager tracks handles created from here on, including the array and objects
        // returned for each row, and releases them all at the end rather than one by one.
        MemoryManager memoryManager = new MemoryManager(v8.getRuntime());
        v8.executeScript(CALCULATOR);
        Console console = new Console();
        // The console object is created and registered only after CALCULATOR has run. That is
        // enough because console is looked up when a tab's code runs.
        V8Object jsConsole = new V8Object(v8);
        v8.add("console", jsConsole);
        jsConsole.registerJavaMethod(console, "log", "log", new Class<?>[]{String.class});
        jsConsole.registerJavaMethod(console, "error", "error", new Class<?>[]{String.class});
        // Releasing the Java handle does not remove the object from the JavaScript global scope,
        // so console stays usable by the scripts.
        jsConsole.release();
        String tabsJson = JSON.toJSONString(tabs);
        for (Map instance : instances) {
            // The id is cast to Integer. Rows reach here with ids already replaced by safeId
            // results.
            int id = (Integer) instance.get("id");
            Object result;
            try {
                result = v8.executeJSFunction("calculator",
                        tabsJson,
                        JSON.toJSONString(instance, SerializerFeature.DisableCircularReferenceDetect));
            } catch (Exception e) {
                // On failure the memory manager is released before the runtime. The return below
                // ends the loop, so later rows get no values.
                memoryManager.release();
                v8.release(true);
                Timber.e(e);
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("配置错误，请联系管理员！" + e.getMessage())
                            .setTitle("错误")
                            .setPositiveButton("确认", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return;
            }
            if (result instanceof V8Array) {
                for (int i = 0; i < ((V8Array) result).length(); i++) {
                    // Result entry i belongs to tabs.get(i), because the script walks the same tab
                    // list in the same order.
                    TabValueEntity.Tab tab = tabs.get(i);
                    Object element = ((V8Array) result).get(i);
                    if (element instanceof V8Object) {
                        V8Object tabEntry = (V8Object) element;
                        Object entryValue = tabEntry.get("value");
                        // A fractional number is cut to its whole part, since values are kept as
                        // Integer.
                        int value = ((Number) entryValue).intValue();
                        Object code = tabEntry.get("code");
                        // The script always sends code 0, so every value is stored, including
                        // zeros.
                        if (((Integer) code) == 0) {
                            tab.getValues().put(String.valueOf(id), value);
                        }
                    }
                }
            }
        }
        memoryManager.release();
        v8.release(true);
    }

    /**
     * Receives console.log and console.error from the tab scripts and forwards them to Timber as
     * debug and error logs.
     */
    private static class Console {
        public void log(final String msg) {
            Timber.d("[INFO] " + msg);
        }

        public void error(final String msg) {
            Timber.e("[ERROR] " + msg);
        }
    }

    /**
     * Downloads the rows of a module reached through a row tap action, then replaces its local
     * rows with them. A "list" module fetches the parent rows' "ids"; an "edit" module fetches the
     * parent rows' own ids. Any other template only shows a toast. A failed download keeps the
     * local rows and calls failure. downloadedKeys holds the keys of the modules this download has
     * reached; reaching one again ends the chain, so modules whose rows open each other are
     * fetched once each.
     */
    private void _downloadInstancesForTenantModule(TenantModuleEntity tenantModuleEntity,
                                                   List<Map<String, Object>> instances,
                                                   List<Map<String, Object>> filesToBeDownloaded,
                                                   PureCallback callback,
                                                   PureCallback failure,
                                                   Set<String> downloadedKeys) {
        // Set.add returns false for a key already reached, which ends this branch as a success and
        // breaks cycles between modules.
        if (!downloadedKeys.add(tenantModuleEntity.getKey())) {
            if (callback != null) {
                callback.onCallback();
            }
            return;
        }

        // Only list and edit templates can be downloaded. Any other template shows a toast and
        // still calls callback, so the chain continues.
        boolean isList = TenantModuleEntity.TEMPLATE_LIST.equals(tenantModuleEntity.getTemplate());
        boolean isEdit = TenantModuleEntity.TEMPLATE_EDIT.equals(tenantModuleEntity.getTemplate());

        if (!isList && !isEdit) {
            Toast.makeText(getContext(), "不支持的组件类型：" + tenantModuleEntity.getTemplate(), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onCallback();
            }
        } else {
            // A TreeSet removes repeated ids and sends them in ascending order.
            Set<Integer> allSubInstances = new TreeSet<>();
            // A list module fetches the members listed in the parent rows' "ids". An edit module
            // fetches rows with the same ids as the parent rows.
            if (isList) {
                for (Map map : instances) {
                    Object ids = map.get("ids");
                    if (ids instanceof List) {
                        for (Object i : (List) ids) {
                            allSubInstances.add(InstanceEntity.safeId(i));
                        }
                    }
                }
            } else {
                for (Map map : instances) {
                    allSubInstances.add(InstanceEntity.safeId(map.get("id")));
                }
            }
            // The request asks for all matching rows in one page of up to 100000, filtered by the
            // collected ids.
            Map<String, Object> params = new TreeMap<>();
            params.put("page", 1);
            params.put("pageSize", 100000);
            params.put("tenantModuleId", tenantModuleEntity.getId());
            params.put("isResumeFormula", true);
            Map<String, Object> filter = new TreeMap<>();
            filter.put("viewId", "ListActivityFilter");
            filter.put("formula", "<id>");
            filter.put("comparasion", "in");
            filter.put("value", allSubInstances);
            // As in the other requests, the filters are sent as a JSON string inside the body.
            params.put("filters", JSON.toJSONString(new Object[]{filter}));

            TenantModuleEntity.Content content = tenantModuleEntity.initContentBean();
            List<TenantModuleEntity.TableColumn> tableColumns = content.getTableColumns();
            // Sort rules come from the leaf columns that have a sort set. "asc" maps to ascending,
            // any other non-empty value to descending, and rules are ordered by their sort number.
            if (tableColumns != null && !tableColumns.isEmpty()) {
                List<TenantModuleEntity.TableColumn> sourceColumns = _flattenTableColumns(tableColumns, new ArrayList<>());
                List<Map<String, Object>> sorts = new ArrayList<>();
                for (TenantModuleEntity.TableColumn column : sourceColumns) {
                    if (column.getSort() != null && column.getSort().length() > 0) {
                        Map<String, Object> sort = new TreeMap<>();
                        sort.put("prop", column.getViewId());
                        sort.put("order", "asc".equals(column.getSort()) ? "ascending" : "descending");
                        sort.put("label", column.getLabel());
                        sort.put("sortNumber", TenantModuleEntity.safeId(column.getSortNumber()));
                        sorts.add(sort);
                    }
                }
                Collections.sort(sorts,
                        (o1, o2) -> Integer.compare(TenantModuleEntity.safeId(o1.get("sortNumber")),
                                TenantModuleEntity.safeId(o2.get("sortNumber"))));
                if (!sorts.isEmpty()) {
                    params.put("sorts", sorts);
                }
            }
            String json = JSON.toJSONString(params);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // The progress text names the list or edit kind, and the caller hides the progress
            // dialog when the chain ends.
            showProgress(String.format("正在下载相关%s组件的数据……",
                    isList ? "列表" : (isEdit ? "编辑" : "未知类型的")));
            // retry(3) subscribes again up to three times after an error, so a request gets four
            // attempts before onFailure runs.
            apiService.getInstances(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3)
                    .subscribe(new BaseObserver<InstanceInfoResponse>() {
                        @Override
                        protected void onSuccess(InstanceInfoResponse instanceInfoResponse) {
                            List<Map<String, Object>> subInstances = instanceInfoResponse.getData();
                            // Null data ends the download as failed, without saving anything.
                            if (subInstances == null) {
                                Timber.d("subInstances == null, json = %s", json);
                                Timber.d("allSubIds = %s", JSON.toJSONString(allSubInstances));
                                com.calrolin.platform.widget.ToastUtils.toast(getContext(), "获取数据失败：" + instanceInfoResponse.getMsg());
                                failure.onCallback();
                                return;
                            }
                            // Row ids are replaced with safeId results before the rows are saved,
                            // so later casts to Integer hold.
                            for (Map map : subInstances) {
                                map.put("id", InstanceEntity.safeId(map.get("id")));
                            }
                            // File entries are collected the same way as in _downloadInstances and
                            // added to the same queue, so one image pass covers every module in
                            // the chain.
                            for (Map map : subInstances) {
                                for (String key : (Set<String>) map.keySet()) {
                                    Object obj = map.get(key);
                                    if (obj instanceof List) {
                                        for (Object fileInfo : (List) obj) {
                                            if (fileInfo instanceof Map) {
                                                Map<String, Object> map1 = (Map<String, Object>) fileInfo;
                                                if (!map1.containsKey("path") || !map1.containsKey("mimeType") || map1.get("path") == null) {
                                                    continue;
                                                }
                                                map1.put("formula", key);
                                                if (map1.get("id") instanceof Double) {
                                                    map1.put("id", ((Double) map1.get("id")).intValue());
                                                } else if (map1.get("id") instanceof Long) {
                                                    map1.put("id", ((Long) map1.get("id")).intValue());
                                                }
                                                if (map1.get("ciId") instanceof Double) {
                                                    map1.put("ciId", ((Double) map1.get("ciId")).intValue());
                                                } else if (map1.get("ciId") instanceof Long) {
                                                    map1.put("ciId", ((Long) map1.get("ciId")).intValue());
                                                }
                                                if (map1.get("cmId") instanceof Double) {
                                                    map1.put("cmId", ((Double) map1.get("cmId")).intValue());
                                                } else if (map1.get("cmId") instanceof Long) {
                                                    map1.put("cmId", ((Long) map1.get("cmId")).intValue());
                                                }
                                                FileResEntity fileResEntity = FileResEntity
                                                        .pureQueryByPath((String) map1.get("path"));
                                                if (fileResEntity != null) {
                                                    map1.put("fileResEntityId", fileResEntity.getId());
                                                    map1.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_SUCCESS);
                                                }
                                                filesToBeDownloaded.add(map1);
                                            }
                                        }
                                    }
                                }
                            }
                            // This module's old rows are deleted only after its download has
                            // succeeded, and the new rows are then saved.
                            InstanceEntity.deleteAll(tenantModuleEntity.getId());
                            _saveToDatabase(subInstances, tenantModuleEntity);
                            String nativeRowTapActionForPro = content.getNativeRowTapActionForPro();
                            if (nativeRowTapActionForPro != null) {
                                Matcher matcher = ActivityHelper.PATTERN_NAVIGATE_TO_MODULE.matcher(nativeRowTapActionForPro);
                                if (matcher.find()) {
                                    String tenantModuleKey = matcher.group(1);
                                    // A module that links to itself stops here with a toast and
                                    // counts as a success.
                                    if (tenantModuleEntity.getKey().equals(tenantModuleKey)) {
                                        ToastUtils.showLong("不允许跳转到当前组件！");
                                        if (callback != null) {
                                            callback.onCallback();
                                        }
                                        return;
                                    }
                                    // The next module is downloaded with this module's rows as
                                    // parents. The same failure callback and visited-key set are
                                    // passed down the whole chain.
                                    _getTenantModuleEntityByKey(tenantModuleKey, entity -> {
                                        if (entity == null) {
                                            if (callback != null) {
                                                callback.onCallback();
                                            }
                                            return null;
                                        }
                                        _downloadInstancesForTenantModule(entity, subInstances, filesToBeDownloaded, () -> {
                                            if (callback != null) {
                                                callback.onCallback();
                                            }
                                        }, failure, downloadedKeys);
                                        return null;
                                    });
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }

                        // After the retries are used up, the toast shows the message and the chain
                        // ends through failure, leaving this module's local rows as they were.
                        @Override
                        protected void onFailure(String msg) {
                            Timber.e(msg);
                            Toast.makeText(getContext(), "下载失败：" + msg, Toast.LENGTH_LONG).show();
                            failure.onCallback();
                        }
                    });
        }
    }

    /**
     * Reset at the start of each file pass and set by the dialog's later button. Both the download
     * loop and the finish handler check it.
     */
    private boolean isCancelDownloadFiles = false;

    /**
     * Downloads each queued file path once, in queue order, behind a progress dialog that can be
     * put off until later. Each new file is fetched in two sizes and stored. Then the file entries
     * in the local rows are marked as downloaded. callback runs when the pass finishes without
     * being cancelled, or when saving hits a permission error. A cancelled pass does not call it.
     */
    @SuppressLint("StaticFieldLeak")
    private void _downloadFiles(List<Map<String, Object>> filesToBeDownloaded, PureCallback callback) {
        // A null or empty queue calls callback at once and shows no dialog.
        if (filesToBeDownloaded == null || filesToBeDownloaded.isEmpty()) {
            callback.onCallback();
            return;
        }
        Set<String> paths = new TreeSet<>();
        List<Map<String, Object>> filesToBeDownloaded2 = new ArrayList<>();
        // Repeated paths keep their first entry. For example, entries with paths a, b and a give
        // two downloads and a progress maximum of 2.
        for (Map fileInfo : filesToBeDownloaded) {
            String path = (String) fileInfo.get("path");
            if (path == null || paths.contains(path)) continue;
            paths.add(path);
            filesToBeDownloaded2.add(fileInfo);
        }
        filesToBeDownloaded = filesToBeDownloaded2;

        // 下载 根据path去重
        isCancelDownloadFiles = false;
        ProgressDialog pd = new ProgressDialog(getContext());
        pd.setTitle("正在下载图片……");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(paths.size());
        // The dialog cannot be dismissed with back, so only a finished pass, a failure or the
        // button closes it.
        pd.setCancelable(false);
        // The later button sets the cancel flag, explains how to restart, and reloads the page so
        // it shows what is stored so far. The running loop sees the flag at its next check.
        pd.setButton(DialogInterface.BUTTON_NEUTRAL, "稍后下载", (dialog, which) -> {
            isCancelDownloadFiles = true;
            Context context = getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您已取消下载，可点击底部按钮重新下载！")
                        .setTitle("提示")
                        .setPositiveButton("确认", null);
                AlertDialog dialog2 = builder.create();
                dialog2.show();
                reloadWebView(true);
            }
        });
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Turns the task's progress codes into dialog updates: -1 starts, -2 finishes, -3 fails,
        // and any other value is the index of the file now being processed.
        CommonWebViewActivity.DownloadListener downloadListener = new CommonWebViewActivity.DownloadListener() {
            @Override
            public void onStart() {
                Timber.d("DownloadListener::onStart");
            }

            @Override
            public void onProgress(int progress) {
                Timber.d("DownloadListener::onProgress:progress = %s", progress);
                pd.setProgress(progress);
            }

            @Override
            public void onFinish(File file) {
                pd.dismiss();
                // After a cancel, finishing only closes the progress dialog. callback and the
                // completion dialog are skipped.
                if (isCancelDownloadFiles) return;
                callback.onCallback();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("数据与图片下载完毕！")
                        .setTitle("提示")
                        .setPositiveButton("确认", (dialog, which) -> {
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onFailure(String message) {
                Timber.d("DownloadListener::onFailure");
                pd.dismiss();
                // A save failure still calls callback, so the download chain ends and its caller
                // reloads the page.
                callback.onCallback();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("图片下载失败！" + message)
                        .setTitle("提示")
                        .setPositiveButton("确认", (dialog, which) -> {
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        List<Map<String, Object>> finalFilesToBeDownloaded = filesToBeDownloaded;
        // The loop starts in doInBackground but does not stay there. After a network fetch it
        // continues from the Retrofit callback, which calls download() again with the next index.
        // currentIndex and lastToast are kept on the task so that each resumed call picks up where
        // the last one stopped.
        new AsyncTask<String, Integer, String>() {

            int currentIndex = 0;
            long lastToast = 0;

            @Override
            protected String doInBackground(String... url) {
                // Publishes the start code before any work.
                publishProgress(-1);
                download();
                return null;
            }

            private void download() {
                // A pass already cancelled publishes the finish code, and the finish handler then
                // returns early.
                if (isCancelDownloadFiles) {
                    publishProgress(-2);
                    return;
                }
                while (!isCancelDownloadFiles) {
                    if (currentIndex >= finalFilesToBeDownloaded.size()) {
                        publishProgress(-2);
                        return;
                    } else {
                        // The index is published before the file is processed, so the bar shows
                        // how many files have already been handled.
                        publishProgress(currentIndex);
                    }
                    Map<String, Object> fileInfo = finalFilesToBeDownloaded.get(currentIndex);
                    String path = (String) fileInfo.get("path");
                    // A path with no stored record is fetched remotely, and this call returns. The
                    // Retrofit callbacks then advance the index and resume the loop.
                    if (!FileResEntity.existsByPath(path)) {
                        String formula = (String) fileInfo.get("formula");
                        String placeholder = (String) fileInfo.get("placeholder");
                        // The large version is requested at 2000 by 1000 in lfit mode, with the
                        // stored token as a query parameter.
                        String url = StoreUtils.getBaseUrl() + "ci/file/download?name=tmp&path="
                                + path
                                + "&mode=lfit&width=2000&height=1000&access_token="
                                + StoreUtils.getToken();
                        apiService.downloadFile(url)
                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                        // The large image's bytes are held until the small version
                                        // arrives, so both are stored together in one insert.
                                        byte[] bytes = AppBaseActivity.getBytesFromResponse(response);
                                        String smallImgUrl = StoreUtils.getBaseUrl() + "ci/file/download?name=tmp&path="
                                                + path
                                                + "&mode=lfit&width=800&height=400&access_token="
                                                + StoreUtils.getToken();
                                        // The small version is requested at 800 by 400 with the
                                        // same path and token.
                                        apiService.downloadFile(smallImgUrl)
                                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                                    @Override
                                                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response1) {
                                                        byte[] bytes2 = AppBaseActivity.getBytesFromResponse(response1);
                                                        try {
                                                            // The file record is inserted and the rows referring
                                                            // to it are marked in one transaction.
                                                            DbHelper.getDaoSession().callInTx(() -> {
                                                                FileResEntity fileResEntity = FileResEntity.insert(path, formula, placeholder, bytes, bytes2);
                                                                _setFileDownloadSuccess(fileInfo, fileResEntity);
                                                                return null;
                                                            });
                                                        } catch (Exception e) {
                                                            Timber.e(e);
                                                            // A permission-denied FileNotFoundException stops
                                                            // the pass with the failure code, without moving to
                                                            // the next file. Other save errors move on.
                                                            if (e instanceof FileNotFoundException
                                                                    && e.getMessage() != null
                                                                    && e.getMessage().contains("Permission denied")) {
                                                                errorMessage = e.getMessage();
                                                                publishProgress(-3);
                                                                return;
                                                            }
                                                            // Other save errors show at most one toast every 10
                                                            // seconds. For example, errors 3 seconds apart show
                                                            // only the first toast.
                                                            long currentTimeMillis = System.currentTimeMillis();
                                                            if (currentTimeMillis - lastToast > 10000) {
                                                                lastToast = currentTimeMillis;
                                                                Toast.makeText(getContext(),
                                                                        "保存异常：" + e.getMessage(),
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                            }
                                                        }
                                                        currentIndex++;
                                                        download();
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                        // A failed fetch of either size is logged and skips
                                                        // that file.
                                                        Timber.e(t);
                                                        currentIndex++;
                                                        download();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        Timber.e(t);
                                        currentIndex++;
                                        download();
                                    }
                                });
                        return;
                    }
                    // 已经下载了
                    try {
                        // A file already stored only has its rows marked, and the loop goes
                        // straight to the next index without a network call.
                        DbHelper.getDaoSession().callInTx(() -> {
                            FileResEntity fileResEntity = FileResEntity
                                        .pureQueryByPath(path);
                            _setFileDownloadSuccess(fileInfo, fileResEntity);
                            return null;
                        });
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    currentIndex++;
                }
                // Reached when the flag is set while the loop is still running. The finish handler
                // then only closes the dialog.
                publishProgress(-2);
            }

            // Set by the save failure path just before it publishes -3, and read when that code is
            // handled.
            private String errorMessage;

            // Progress updates run on the main thread, so every listener call here may touch the
            // dialog.
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                int value = values[0];
                if (value == -1) {
                    downloadListener.onStart();
                } else if (value == -2) {
                    downloadListener.onFinish(null);
                } else if (value == -3) {
                    downloadListener.onFailure(errorMessage);
                } else {
                    downloadListener.onProgress(value);
                }
            }
        }.execute();
    }

    /**
     * Marks a downloaded file in every stored row that refers to it. The function given to
     * activityHelper finds entries with the same path in the row's formula list and in its
     * "#detail" list, sets the stored file id and the success status on them, and returns whether
     * the row changed.
     */
    private void _setFileDownloadSuccess(Map<String, Object> fileInfo, FileResEntity fileResEntity) throws Exception {
        Integer id = (Integer) fileInfo.get("id");
        String path = (String) fileInfo.get("path");
        int ciId = (Integer) fileInfo.get("ciId");
        String formula = (String) fileInfo.get("formula");
        // Entries without an id or a path are not propagated. ciId is unboxed before this check.
        if (id == null || path == null) return;
        DbHelper.getDaoSession().callInTx(() -> {
            activityHelper.notifyAllSameTenantInstances(ciId, formula, fileResEntity, item1 -> {
                boolean needUpdate = false;
                Object value1 = item1.get(formula);
                if (value1 instanceof List) {
                    for (Object fileInfo1 : (List) value1) {
                        if (fileInfo1 instanceof Map) {
                            Map<String, Object> map1 = (Map<String, Object>) fileInfo1;
                            if (map1.containsKey("path")
                                    && map1.containsKey("mimeType")
                                    && map1.get("path") != null) {
                                String path2 = (String) map1.get("path");
                                if (path.equals(path2)) {
                                    map1.put("fileResEntityId", fileResEntity.getId());
                                    map1.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_SUCCESS);
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
                // Files listed under "<formula>#detail" are updated as well, so both copies of a
                // file entry show it as downloaded.
                Object detail = item1.get(formula + "#detail");
                if (detail instanceof List) {
                    for (Object fileInfo1 : (List) detail) {
                        if (fileInfo1 instanceof Map) {
                            Map<String, Object> map1 = (Map<String, Object>) fileInfo1;
                            if (map1.containsKey("path") && map1.containsKey("mimeType") && map1.get("path") != null) {
                                String path2 = (String) map1.get("path");
                                if (path.equals(path2)) {
                                    map1.put("fileResEntityId", fileResEntity.getId());
                                    map1.put("downloadStatus", FileResEntity.DOWNLOAD_STATUS_SUCCESS);
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
                // Returning false means nothing in the row matched, so the helper gets no change
                // to apply for it.
                return needUpdate;
            });
            return null;
        });
    }

    /**
     * Resolves a module by key from the local store first. Otherwise it asks the server, stores
     * the first result, and passes it on. An empty answer or a request failure shows a toast and
     * passes null.
     */
    private void _getTenantModuleEntityByKey(String tenantModuleKey, Callback<Void, TenantModuleEntity> callback) {
        TenantModuleEntity tenantModuleEntity = TenantModuleEntity.queryByKey(tenantModuleKey);
        if (tenantModuleEntity == null) {
            apiService.getTenantModulesByKey(tenantModuleKey)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<TenantModuleInfosResponse>() {
                        @Override
                        protected void onSuccess(TenantModuleInfosResponse result) {
                            List<TenantModuleInfoResponse.TenantModuleInfo> data = result.getData();
                            if (data != null && !data.isEmpty()) {
                                // Only the first module in the server's answer is used, and it is
                                // stored locally so that later lookups for the same key find it
                                // without a request.
                                TenantModuleEntity tm = TenantModuleEntity.generateByTenantModuleInfo(data.get(0));
                                TenantModuleEntity.insert(tm);
                                callback.onCallback(tm);
                            } else {
                                Toast.makeText(getActivity(), "不存在组件key：" + tenantModuleKey, Toast.LENGTH_SHORT).show();
                                callback.onCallback(null);
                            }
                        }

                        @Override
                        protected void onFailure(String msg) {
                            Timber.e(msg);
                            Toast.makeText(getActivity(), "查询组件信息(key=" + tenantModuleKey + ")时失败：" + msg, Toast.LENGTH_SHORT).show();
                            callback.onCallback(null);
                        }
                    });
        } else {
            callback.onCallback(tenantModuleEntity);
        }
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_list;
    }

    /**
     * Reply to getData list requests. totalCount is null when the server gives no pagination, and
     * tableTabs is null when the module has no stored tabs.
     */
    public static class ListResponse extends AbstractProxyWebView.GetDataResponse<List<Map<String, Object>>> {
        Long totalCount;
        List<TenantModuleEntity.TableTab> tableTabs;

        public void setTableTabs(List<TenantModuleEntity.TableTab> tableTabs) {
            this.tableTabs = tableTabs;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public List<TenantModuleEntity.TableTab> getTableTabs() {
            return tableTabs;
        }

        ListResponse(int code, String msg) {
            super(code, msg);
        }
        public static ListResponse createOkay() {
            return new ListResponse(ERROR_CODE_OK,"ok");
        }
        /**
         * An error response with the generic message, used by the overload below.
         */
        static ListResponse createError() {
            return new ListResponse(ERROR_CODE_ERROR,"error");
        }
        /**
         * An error carrying the failure's message and no rows.
         */
        static ListResponse createError(String msg) {
            ListResponse response = createError();
            response.setMsg(msg);
            response.setData(new ArrayList<>());
            return response;
        }
        /**
         * Error code put into failed responses. _downloadInstances checks the code against
         * ERROR_CODE_OK to tell failure from success.
         */
        public final static int ERROR_CODE_ERROR = 1;
    }

    /**
     * Reply to getData single-item requests. data holds the first matching row, or stays unset
     * when none matched.
     */
    public static class ItemResponse extends AbstractProxyWebView.GetDataResponse<Map<String, Object>> {
        Long totalCount;
        List<TenantModuleEntity.TableTab> tableTabs;

        public void setTableTabs(List<TenantModuleEntity.TableTab> tableTabs) {
            this.tableTabs = tableTabs;
        }

        public void setTotalCount(Long totalCount) {
            this.totalCount = totalCount;
        }

        public Long getTotalCount() {
            return totalCount;
        }

        public List<TenantModuleEntity.TableTab> getTableTabs() {
            return tableTabs;
        }

        ItemResponse(int code, String msg) {
            super(code, msg);
        }
        public static ItemResponse createOkay() {
            return new ItemResponse(ERROR_CODE_OK,"ok");
        }
        public final static int ERROR_CODE_ERROR = 1;
    }
}
