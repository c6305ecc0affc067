/*
 * Turns a jsbridge BridgeWebView into a native bridge for H5 pages. The constructor configures
 * WebView settings, registers each named JavaScript handler and installs a back-key listener. Each
 * handler reads the string payload from JavaScript, often parsing it as JSON with fastjson or
 * Gson. It then reads or writes StoreUtils state, starts an activity, shows a dialog or toast, or
 * calls an overridable hook, and many handlers reply as a SetResponse serialized to JSON.
 * Subclasses must supply hideH5 and showBack and may override the empty hooks. The constructor
 * never sets mContext, so setContext must run before JavaScript triggers any handler that shows UI
 * or starts an activity.
 */
package com.calrolin.advertsales.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.calrolin.advertsales.main.MainActivity;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.StoreUtils;
import com.calrolin.platform.widget.ToastUtils;

import java.util.List;

import lombok.Data;
import timber.log.Timber;

public abstract class AbstractProxyWebView {

    private static final String TAG = "AbstractProxyWebView";

    public static final String EXTRA_PAGE_NAME = "page_name";

    /**
     * Used for dialogs, toasts and startActivity calls, and stays null until setContext is called.
     */
    protected Context mContext;
    protected BridgeWebView mBridgeWebView;

    /**
     * Built by the first "alert" call and then reused, so later alerts only swap its content.
     */
    private MaterialDialog mAlertDialog;
    /**
     * Shared by showLoading and hideLoading: showLoading builds it once and reuses it, and
     * hideLoading dismisses the same instance.
     */
    private MaterialDialog mSimpleDialog;

    /**
     * Shared Gson used by the setConfig and toast handlers, while the other handlers parse with
     * fastjson or a fresh Gson.
     */
    private Gson gson = new Gson();

    @SuppressLint("SetJavaScriptEnabled")
    public AbstractProxyWebView(BridgeWebView webView) {
        this.mBridgeWebView = webView;

        // 设置WebSettings
        WebSettings settings = mBridgeWebView.getSettings();
        // The jsbridge handlers registered below rely on page JavaScript running, so this must
        // stay enabled.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes the WebView skip its HTTP cache, so each load fetches page resources
        // again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Keeps the default agent string and appends Constant.USER_AGENT after a single space.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Constant.USER_AGENT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        //
        // 注册处理函数
        //

        registerHandler_setAccessToken();

        registerHandler_setConfig();

        registerHandler_getConfig();

        registerHandler_getCurrentBoardLv1();

        registerHandler_getAccessToken();

        registerHandler_refreshAccessToken();

        registerHandler_hide();

        registerHandler_alert();

        registerHandler_toast();

        registerHandler_showLoading();

        registerHandler_hideLoading();

        // 页面跳转
        registerHandler_navigateTo();

        // 页面返回
        registerHandler_navigateBack();

        registerHandler_switchTab();

        // 设置H5的快捷按钮
        registerHandler_setQuickButtons();

        // 请求刷新数据
        registerHandler_reloadData();

        // 下载并打开文件
        registerHandler_downloadAndOpen();

        // 更新碎片
        setPiece();

        registerHandler_takePhoto();

        registerHandler_setBack();

        // Registers both the "setTitle" and "setTitles" handlers.
        initTitle();

        registerHandler_more();

        // 注册按键拦截器，拦截后退按键，实现后退网页功能
        mBridgeWebView.setOnKeyListener((v, keyCode, event) -> {

            // Only key-down is handled, so one press of the back key causes one goBack instead of
            // one for the down event and one for the up event.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mBridgeWebView.canGoBack()) {

                        mBridgeWebView.goBack();
                        return true;
                    }
                }
            }

            // Returning false when there is no history, or for any other key, leaves the event to
            // the host activity's default handling.
            return false;

        });


    }

    /**
     * Must be called before any handler that uses mContext runs, because the constructor leaves it
     * null.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    private void registerHandler_switchTab() {
        // 切换到一级board
        mBridgeWebView.registerHandler("switchTab", (data, function) -> {

            // Maps tab names to MainActivity indexes 0 to 4, so "sales" opens index 1. Any other
            // name matches no case: nothing starts and JavaScript gets no reply.
            switch (data) {
                case "boards":
                    loadMain(0);
                    break;
                case "sales":
                    loadMain(1);
                    break;
                case "approvals":
                    loadMain(2);
                    break;
                case "tasks":
                    loadMain(3);
                    break;
                case "customers":
                    loadMain(4);
                    break;
            }

        });
    }

    private void registerHandler_reloadData() {
        // 请求刷新数据
        mBridgeWebView.registerHandler("reloadData", (data, function) ->
                // 不关心刷新结果，刷新结束后，调用 reloadData 的 js 的回调函数
                reloadData(unused -> {
                    // The base reloadData ignores its callback, so this OK reaches JavaScript only
                    // when a subclass's override invokes the callback.
                    function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
                    return null;
                }));
    }


    private void registerHandler_downloadAndOpen() {
        // 下载并打开文件
        mBridgeWebView.registerHandler("downloadAndOpen", (url, function) -> {
            Timber.d("url = " + url);

            // When the hook returns true, the override must reply through function itself. When it
            // returns false, the user sees a toast and JavaScript still receives OK.
            boolean rt = downloadAndOpen(url, function);

            if (!rt) {
                ToastUtils.toast(mContext, "暂不支持查看！");

                // 调用回调函数
                function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
            }

        });
    }

    /**
     * Starts MainActivity on the given tab index and depends on mContext having been set.
     */
    private void loadMain(int current) {
        mContext.startActivity(MainActivity.newIntent(mContext, current));
    }

    private void registerHandler_setConfig() {
        // 设置配置
        mBridgeWebView.registerHandler("setConfig", (data, function) -> {

            // Null or empty input gets errorCode 2 before Gson parses anything.
            if (TextUtils.isEmpty(data)) {
                function.onCallBack(JSON.toJSONString(SetResponse.createInputNull()));

                return;
            }

            SetConfig setConfig = gson.fromJson(data, SetConfig.class);

            if (StoreUtils.Config.UploadPictureOnlyWifi.getKey().equals(setConfig.key)) {

                // Any non-empty value other than exactly "0", "null" or "false" counts as true.
                // "1" and "yes" give true, and "False" also gives true because the comparisons are
                // case-sensitive.
                boolean value = setConfig.value != null
                        && setConfig.value.length() != 0
                        && !setConfig.value.equals("0")
                        && !setConfig.value.equals("null")
                        && !setConfig.value.equals("false");

                // The boolean returned by StoreUtils picks OK (0) or unknown (1).
                if (StoreUtils.setConfig(StoreUtils.Config.UploadPictureOnlyWifi, value)) {
                    function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
                } else {
                    function.onCallBack(JSON.toJSONString(SetResponse.createUnknown()));
                }

            } else if (StoreUtils.BASE_URL.equals(setConfig.key)) {

                if (StoreUtils.setBaseUrl(setConfig.value)) {
                    function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
                } else {
                    function.onCallBack(JSON.toJSONString(SetResponse.createUnknown()));
                }

            } else {
                // Any key other than the two handled above gets errorCode 10.
                function.onCallBack(JSON.toJSONString(SetResponse.createUnsupported()));
            }

        });
    }

    private void registerHandler_getConfig() {
        // 获取配置
        mBridgeWebView.registerHandler("getConfig", (data, function) -> {

            if (TextUtils.isEmpty(data)) {
                function.onCallBack(JSON.toJSONString(SetResponse.createInputNull()));

                return;
            }

            // Known keys reply with the bare value rather than a SetResponse. Only empty input and
            // unknown keys receive the JSON envelope, so the caller must expect both shapes.
            if (StoreUtils.Config.UploadPictureOnlyWifi.getKey().equals(data)) {

                Boolean value = StoreUtils.getConfig(StoreUtils.Config.UploadPictureOnlyWifi);
                // String.valueOf renders the Boolean as "true" or "false", or as "null" if the
                // store returns null.
                function.onCallBack(String.valueOf(value));

            } else if (StoreUtils.CONFIG_NativeVersionName.equals(data)) {

                String value = StoreUtils.getConfig(StoreUtils.Config.NativeVersionName);
                function.onCallBack(value);

            } else if (StoreUtils.BASE_URL.equals(data)) {

                String value = StoreUtils.getBaseUrl();
                function.onCallBack(value);

            } else if (StoreUtils.RAW_BASE_URL.equals(data)) {

                String value = StoreUtils.getConfig(StoreUtils.Config.RawBaseUrl);
                function.onCallBack(value);

            } else {
                function.onCallBack(JSON.toJSONString(SetResponse.createUnsupported()));
            }

        });
    }

    /**
     * Registers both "setAccessToken" and "setRefreshToken". Each passes the raw payload to
     * StoreUtils and replies OK or unknown from the boolean it gets back.
     */
    private void registerHandler_setAccessToken() {
        // 设置访问令牌
        mBridgeWebView.registerHandler("setAccessToken", (data, function) -> {

            if (StoreUtils.setToken(data)) {

                function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
            } else {

                function.onCallBack(JSON.toJSONString(SetResponse.createUnknown()));
            }

        });

        // 设置刷新令牌
        mBridgeWebView.registerHandler("setRefreshToken", (data, function) -> {

            if (StoreUtils.setRefreshToken(data)) {

                function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
            } else {

                function.onCallBack(JSON.toJSONString(SetResponse.createUnknown()));
            }

        });
    }

    private void registerHandler_setQuickButtons() {
        // 设置H5的快捷按钮
        mBridgeWebView.registerHandler("setQuickButtons",
                (data, function) -> setQuickButtons(JSON.parseArray(data, QuickButton.class)));
    }

    private void registerHandler_takePhoto() {
        // The method reference passes the payload as isCamera along with the callback, so any
        // reply comes from the subclass's takePhoto.
        mBridgeWebView.registerHandler("takePhoto", this::takePhoto);
    }

    private void registerHandler_getCurrentBoardLv1() {
        // Registered under the name "getCurrentBoardLv", and it replies with the stored value
        // unchanged.
        mBridgeWebView.registerHandler("getCurrentBoardLv",
                (data, function) -> function.onCallBack(StoreUtils.getCurrentBoardLv1()));
    }

    private void registerHandler_setBack() {
        mBridgeWebView.registerHandler("setBack", (enableStr, function) -> {

            // Only the exact string "true" enables the back button, while null, "TRUE" or "1" give
            // false. No reply is sent.
            boolean enable = enableStr != null && enableStr.equals("true");
            showBack(enable);

        });
    }

    /**
     * Registers "getAccessToken" and "getRefreshToken", which reply with the stored strings
     * without a SetResponse envelope.
     */
    private void registerHandler_getAccessToken() {
        mBridgeWebView.registerHandler("getAccessToken",
                (data, function) -> function.onCallBack(StoreUtils.getToken()));
        mBridgeWebView.registerHandler("getRefreshToken",
                (data, function) -> function.onCallBack(StoreUtils.getRefreshToken()));
    }

    private void initTitle() {
        mBridgeWebView.registerHandler("setTitle", (title, function) -> {
            setTitle(title);
            // Replies with null after the hook returns, so the JavaScript callback fires once the
            // title has been handed to the subclass.
            function.onCallBack(null);
        });
        mBridgeWebView.registerHandler("setTitles", (data, function) -> {
            // fastjson fills title, title2 and type from the payload through TitlesBean's setters.
            TitlesBean titlesBean = JSON.parseObject(data, TitlesBean.class);
            setTitles(titlesBean);
            function.onCallBack(null);
        });
    }

    private void registerHandler_refreshAccessToken() {
        // Opens the login screen rather than refreshing the token in place, and sends no reply to
        // JavaScript.
        mBridgeWebView.registerHandler("refreshAccessToken",
                (data, function) -> mContext.startActivity(LoginActivity.newInstance(mContext)));
    }


    /**
     * Registers the "setPiece" handler, which forwards the parsed payload to the protected
     * setPiece(UpdatePiece) overload.
     */
    private void setPiece() {
        mBridgeWebView.registerHandler("setPiece", (data, function) -> {

            // Empty input gets no reply at all, unlike setConfig, which answers with errorCode 2.
            if (!TextUtils.isEmpty(data)) {
                UpdatePiece updatePiece = new Gson().fromJson(data, UpdatePiece.class);
                // The base overload returns false, so without an override every piece update
                // replies unknown (1).
                if (setPiece(updatePiece)) {
                    function.onCallBack(JSON.toJSONString(SetResponse.createOK()));
                } else {
                    function.onCallBack(JSON.toJSONString(SetResponse.createUnknown()));
                }
            }

        });
    }

    private void registerHandler_hide() {
        mBridgeWebView.registerHandler("hide", (data, function) -> {
            hideH5();
        });
    }

    private void registerHandler_alert() {
        mBridgeWebView.registerHandler("alert", (data, function) -> {
            if (mAlertDialog == null) {
                mAlertDialog = new MaterialDialog.Builder(mContext)
                        .title("提示")
                        .build();
            }
            // The payload is shown verbatim as the dialog body under a fixed title.
            mAlertDialog.setContent(data);
            mAlertDialog.show();
        });
    }

    private void registerHandler_toast() {
        mBridgeWebView.registerHandler("toast", (data, function) -> {
            try {
                // If parsing throws, the catch shows the exception message as the toast, and only
                // msg is shown in either case.
                ToastBean toastBean = gson.fromJson(data, ToastBean.class);
                ToastUtils.toast(mContext, toastBean.msg);
            } catch (Exception ex) {
                ToastUtils.toast(mContext, ex.getMessage());
            }
        });
    }

    private void registerHandler_showLoading() {
        mBridgeWebView.registerHandler("showLoading", (data, function) -> {
            if (mSimpleDialog == null) {
                mSimpleDialog = new MaterialDialog.Builder(mContext)
                        .build();
            }
            mSimpleDialog.setContent(data);
            mSimpleDialog.show();
        });
    }

    private void registerHandler_hideLoading() {
        mBridgeWebView.registerHandler("hideLoading", (data, function) -> {
            // A hideLoading that arrives before any showLoading finds no dialog and does nothing.
            if (mSimpleDialog != null) {
                mSimpleDialog.dismiss();
            }
        });
    }

    protected void registerHandler_navigateTo() {
        mBridgeWebView.registerHandler("navigateTo", (data, function) -> {
            NavigateBean bean = JSON.parseObject(data, NavigateBean.class);
            mContext.startActivity(CommonWebViewActivity.newIntent(mContext,
                    (bean.isLocal() ? "file:///android_asset/local/" : "") + bean.getUrl()));

        });
    }

    protected void registerHandler_navigateBack() {
        mBridgeWebView.registerHandler("navigateBack", (url, function) -> {
            // Steps back in this WebView's own history, ignoring the payload.
            mBridgeWebView.goBack();
        });
    }

    protected void registerHandler_more() {
    }

    /**
     * The default does nothing and never invokes callback, so the "reloadData" reply depends on an
     * override.
     */
    protected void reloadData(Callback<Void, Void> callback) {
    }

    /**
     * Called by the "hide" handler whatever payload it receives.
     */
    protected abstract void hideH5();

    /**
     * Returning false makes the "downloadAndOpen" handler toast and reply OK. An override
     * returning true must send the reply through function.
     */
    protected boolean downloadAndOpen(String url, CallBackFunction function) {
        return false;
    }

    protected void setQuickButtons(List<QuickButton> buttons) {
    }

    /**
     * isCamera is the raw payload string from JavaScript, and function is the only way to answer
     * it.
     */
    protected void takePhoto(String isCamera, CallBackFunction function) {
    }

    /**
     * Receives true only when the "setBack" payload was exactly "true".
     */
    protected abstract void showBack(boolean visibility);

    protected void setTitle(String title) {
    }

    protected void setTitles(TitlesBean titles) {
    }

    /**
     * Its boolean picks the OK or unknown reply of the "setPiece" handler.
     */
    protected boolean setPiece(UpdatePiece updatePiece) {
        return false;
    }

    /**
     * Payload of "setTitles", filled by fastjson through the setters below.
     */
    public static class TitlesBean {
        private String title;
        private String title2;
        private String type;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle2() {
            return title2;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    /**
     * Element type of the JSON array parsed by fastjson for "setQuickButtons".
     */
    public static class QuickButton {

        private String id;
        private String type;
        private String text;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }


    /**
     * Payload of "toast", which Gson fills by reflection on the private fields.
     */
    private class ToastBean {
        private String type;
        private String msg;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Payload of "navigateTo", parsed by fastjson.
     */
    public static class NavigateBean {
        /**
         * local：为 true 时 url 相对于 file:///android_asset/local/
         */

        private String url;
        private boolean local;
        private boolean params;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isParams() {
            return params;
        }

        public void setParams(boolean params) {
            this.params = params;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean local) {
            this.local = local;
        }
    }

    /**
     * Key and value payload of "setConfig", where value is interpreted per key by the handler.
     */
    private class SetConfig {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Reply envelope that fastjson serializes to an object with errorCode and msg. For example,
     * createOK yields errorCode 0 and msg "ok".
     */
    protected static class SetResponse {

        public static final int ERROR_CODE_OK = 0;
        public static final int ERROR_CODE_UNKNOWN = 1;
        public static final int ERROR_CODE_INPUT_NULL = 2;
        public static final int ERROR_CODE_UNSUPPORTED = 10;


        /**
         * 返回码
         */
        public int errorCode;

        /**
         * 返回说明
         */
        public String msg;

        public SetResponse(int code, String msg) {
            this.errorCode = code;
            this.msg = msg;
        }

        public static SetResponse createOK() {
            return new SetResponse(ERROR_CODE_OK, "ok");
        }

        public static SetResponse createUnknown() {
            return new SetResponse(ERROR_CODE_UNKNOWN, "unknown error");
        }

        public static SetResponse createInputNull() {
            return new SetResponse(ERROR_CODE_INPUT_NULL, "input null error");
        }

        public static SetResponse createUnsupported() {
            return new SetResponse(ERROR_CODE_UNSUPPORTED, "unsupported error");
        }

    }


    /**
     * Adds a typed data field to CallResponse. createOkay leaves data null until setData is
     * called.
     */
    public static class GetDataResponse<T> extends CallResponse {
        private T data;

        public GetDataResponse(int code, String msg) {
            super(code, msg);
        }

        public static <T> GetDataResponse<T> createOkay() {
            return new GetDataResponse<>(CallResponse.ERROR_CODE_OK, "ok");
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    @Data
    public static class CallResponse {

        public static final int ERROR_CODE_OK = 0;
        public static final int ERROR_CODE_INPUT_INVALID = 3;
        public static final int ERROR_CODE_API_ERROR = 4;

        /**
         * 返回码
         */
        public int errorCode;

        /**
         * 返回说明
         */
        public String msg;

        public CallResponse(int code, String msg) {
            this.errorCode = code;
            this.msg = msg;
        }

        public static CallResponse createOK() {
            return new CallResponse(ERROR_CODE_OK, "ok");
        }

        public static CallResponse createInputInvalid() {
            return new CallResponse(ERROR_CODE_INPUT_INVALID, "input invalid");
        }

    }

    /**
     * Payload of "setPiece", parsed by Gson and handed to the setPiece hook.
     */
    public static class UpdatePiece {
        private String spotId;
        private String pieceId;
        private String feedback;
        private int taskType;

        public String getSpotId() {
            return spotId;
        }

        public void setSpotId(String spotId) {
            this.spotId = spotId;
        }

        public String getPieceId() {
            return pieceId;
        }

        public void setPieceId(String pieceId) {
            this.pieceId = pieceId;
        }

        public String getFeedback() {
            return feedback;
        }

        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }
    }

}
