/*
 * Checks the WebViewClient that CommonWebViewActivity installs, by calling its
 * shouldInterceptRequest with a request built as a dynamic proxy. A photo URL under the local
 * download path is answered from FileResEntity rows, matched by file path or by resId, and
 * size=small picks the small bytes. A path the store lacks gets the backend's download of that
 * path, or else the picture kept in a MediumResourceEntity row. A URL outside the download path,
 * or a photo found nowhere, gets null.
 */
package com.calrolin.advertsales.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.model.local.FileResEntity;
import com.calrolin.advertsales.model.local.MediumResourceEntity;
import com.calrolin.advertsales.utils.DbHelper;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: the web screens' client answers a page's photo URLs from the store, else from BaseUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBridgeWebViewClientTest {

    /**
     * The path to look up follows path=, and "&size=small" may follow it, as in PHOTO +
     * "photos/gg-001-1.png&size=small".
     */
    private static final String PHOTO = "file:///android_asset/local/ci/file/download?name=tmp&path=";

    @Rule
    public final AppHarness.Backend backend = new AppHarness.Backend();
    private BridgeWebView page;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.newIntent(RuntimeEnvironment.getApplication(),
                        "file:///android_asset/local/index.html#/list")).setup().get()
                .findViewById(R.id.webView);
        // The client that the activity set on its WebView, read back through Robolectric's shadow.
        client = shadowOf(page).getWebViewClient();
    }

    /**
     * What the page gets for the URL, asked as the WebView asks (only getUrl is read); null: the
     * WebView loads it itself.
     */
    private byte[] load(String url) throws Exception {
        // Every method of the proxy answers the parsed Uri, so only getUrl gives a usable value; a
        // call to a method of another return type would throw.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(url));
        // A null response means the client left the URL to the WebView.
        WebResourceResponse response = client.shouldInterceptRequest(page, request);
        if (response == null) {
            return null;
        }
        // Reads the whole stream and closes it.
        try (InputStream in = response.getData()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void storedPhotosAreServedFullOrSmallAndOthersFetchedFromBaseUrl() throws Exception {
        byte[] full = {1, 2, 3};
        byte[] small = {4, 5};
        // A row with the path, full bytes and small bytes; the two middle arguments are not
        // checked here.
        FileResEntity.insert("photos/gg-001-1.png", "<105>", null, full, small);

        assertArrayEquals(full, load(PHOTO + "photos/gg-001-1.png"));
        // The same path with size=small gives the small bytes {4, 5}.
        assertArrayEquals(small, load(PHOTO + "photos/gg-001-1.png&size=small"));
        // gg-003-1.png is not stored, so the client's answer must equal what the backend serves
        // for that path, even when small is asked for.
        try (InputStream served = new URL(backend.server.getUrl() + "ci/file/download?path=photos/gg-003-1.png").openStream()) {
            assertArrayEquals(served.readAllBytes(), load(PHOTO + "photos/gg-003-1.png&size=small"));
        }
    }

    @Test
    public void aPhotoIsFoundByItsResIdTooAndOtherUrlsAreLeftToTheWebView() throws Exception {
        byte[] full = {1, 2, 3};
        FileResEntity stored = FileResEntity.insert("photos/a.png", "<105>", null, full, new byte[]{4});
        // The resId placed after path= finds the same row as its file path.
        assertArrayEquals(full, load(PHOTO + stored.getResId()));

        // A plain backend URL outside the download prefix is not intercepted.
        assertNull(load("http://backend.example/photos/gg-001-1.png"));
        // A path that is neither stored nor served gives null.
        assertNull(load(PHOTO + "photos/none.png"));
        // Neither stored nor served: the picture kept in the database itself, if any.
        DbHelper.getDaoSession().getMediumResourceEntityDao()
                .insert(new MediumResourceEntity(null, "photos/none.png", full));
        assertArrayEquals(full, load(PHOTO + "photos/none.png"));
    }
}
