/*
 * Answers image requests from locally stored bytes where it can and forwards page start and finish
 * events to callbacks. Both intercept overloads first ask ApiService whether the URL names a
 * resource, and non-resource URLs, lookup misses and missing bytes fall back to the
 * BridgeWebViewClient superclass. The String overload looks up MediumResourceEntity by id. The
 * WebResourceRequest overload looks up FileResEntity by path and then by id, fetches unmatched
 * asset-local URLs from the stored base URL, and chooses compressed or full bytes by size.
 */
package com.calrolin.advertsales.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.MediumResourceEntity;
import com.calrolin.advertsales.utils.Callback;
import com.calrolin.advertsales.utils.StoreUtils;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;

class CommonBridgeWebViewClient extends BridgeWebViewClient {

    /**
     * Either callback may be null, and the page event overrides then skip it.
     */
    private Callback<Void, String> onPageStarted;
    private Callback<Void, String> onPageFinished;

    public CommonBridgeWebViewClient(BridgeWebView webView,
                                     Callback<Void, String> onPageStarted,
                                     Callback<Void, String> onPageFinished) {
        super(webView);
        this.onPageStarted = onPageStarted;
        this.onPageFinished = onPageFinished;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Timber.v(url);

        // 获取resId，如果是资源那么就进入，否则直接super
        String resId = ApiService.getResIdFromUrl(url);
        if (resId == null) {
            return super.shouldInterceptRequest(view, url);
        }

        // 查询本地图片
        MediumResourceEntity mediumResource = null;
        // A failed query is logged and handled the same as a miss.
        try {
            mediumResource = MediumResourceEntity.query(resId);
        } catch (Exception e) {
            Timber.e(e);
        }

        // 查询不到就直接返回
        if (mediumResource == null) {
            return super.shouldInterceptRequest(view, url);
        }

        // 用本地图片数据构造响应流
        ByteArrayInputStream imageStream = new ByteArrayInputStream(mediumResource.getBytes());

        // Whatever the stored bytes are, the response is labelled image/jpg.
        return new WebResourceResponse("image/jpg", "UTF-8", imageStream);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();
        Timber.v(url);

        // 获取resId，如果是资源那么就进入，否则直接super
        ApiService.ResInfo resInfo = ApiService.getResInfoFromUrl(url);
        if (resInfo == null) {
            return super.shouldInterceptRequest(view, request);
        }

        // 查询本地图片
        FileResEntity fileRes = null;

        try {

            // The resource id is tried as a stored path first and as an id second.
            fileRes = FileResEntity.queryByPath(resInfo.getResId());
            if (fileRes == null) {
                fileRes = FileResEntity.query(resInfo.getResId());
            }

        } catch (Exception e) {
            Timber.e(e);
        }

        // 查询不到就直接返回
        if (fileRes == null) {

            // Only asset-local URLs are sent to the server. For example, a suffix
            // "img?x=1&size=small" becomes the base URL plus
            // "img?x=1&mode=lfit&width=800&height=400".
            if (url.startsWith("file:///android_asset/local/")) {

                // 本地路径转换为服务器地址
                url = StoreUtils.getBaseUrl() +
                        url.substring("file:///android_asset/local/".length());
                url = url.replace("&size=small", "&mode=lfit&width=800&height=400");

                try {
                    URLConnection conn = new URL(url).openConnection();

                    // The content type and the "encoding" header come from the remote connection,
                    // and its stream is handed to the WebView unread.
                    return new WebResourceResponse(
                            conn.getContentType(),
                            conn.getHeaderField("encoding"),
                            conn.getInputStream());
                } catch (Exception e) {

                    Timber.e(e, "加载失败：%s", url);

                    // A failed connection is logged with the rewritten URL and left to the
                    // superclass.
                    return super.shouldInterceptRequest(view, request);
                }

            } else {
                return super.shouldInterceptRequest(view, request);
            }

        }

        // 取大图还是小图
        byte[] bytes;
        // Only size "small" selects the compressed bytes, and any other or missing size uses the
        // full image.
        if ("small".equals(resInfo.getSize())) {
            bytes = fileRes.getBytesForCompress();
        } else {
            bytes = fileRes.getBytes();
        }

        if (bytes == null) {
            // 取不到就采用网络
            return super.shouldInterceptRequest(view, request);
        }

        // 用本地图片数据构造响应流
        ByteArrayInputStream imageStream = new ByteArrayInputStream(bytes);

        return new WebResourceResponse("image/jpg", "UTF-8", imageStream);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The superclass runs first, and the callback then receives the page URL.
        super.onPageStarted(view, url, favicon);

        if (onPageStarted != null) {
            onPageStarted.onCallback(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (onPageFinished != null) {
            onPageFinished.onCallback(url);
        }
    }


}
