package com.calrolin.advertsales.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calrolin.advertsales.AppHarness;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.utils.StoreUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

import stub.backend.BackendServer;

/**
 * The HTTP session (J18) as the app joins it: HttpModule's providers through the Dagger factories,
 * the header interceptor, TokenInterceptor and ApiService, against a server inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private static final String BASE_URL = "advertsales.apiBaseUrl";

    private final MockWebServer server = new MockWebServer();
    private String oldBaseUrl;
    private ApiService apiService;

    @Before
    public void setUp() throws Exception {
        server.start();
        // setProperty returns the previous value, which is kept so tearDown can restore or clear
        // it.
        oldBaseUrl = System.setProperty(BASE_URL, server.url("/").toString());
        StoreUtils.setContext(RuntimeEnvironment.getApplication());
        StoreUtils.setToken("t1");
        StoreUtils.setRefreshToken("r1");
        StoreUtils.setDomainId(7);
        // TokenInterceptor refreshes through a static ApiService that generateApiService builds
        // once from the property, and Robolectric may reuse this class loader after other test
        // classes: build it again for this server.
        Field cached = HttpModule.class.getDeclaredField("apiService");
        // Setting the static field to null through reflection makes generateApiService build a new
        // instance bound to this server instead of returning a cached one.
        cached.setAccessible(true);
        cached.set(null, null);
        TokenInterceptor.apiService = HttpModule.generateApiService();
        apiService = sessionApiService();
    }

    /**
     * The ApiService of the DI graph (HttpModule's providers), on the API URL set now.
     */
    private static ApiService sessionApiService() {
        Application app = RuntimeEnvironment.getApplication();
        // Wires the generated factories by hand in dependency order: the OkHttp builder and
        // logging interceptor go into the client, the client and Retrofit builder into Retrofit,
        // and Retrofit into ApiService; the lambda supplies the Robolectric Application as the
        // context. Building it after the property is set gives it the current server's URL.
        return HttpModule_ProviderApiServiceFactory.create(
                HttpModule_ProviderRetrofitFactory.create(
                        HttpModule_ProviderRetrofitBuilderFactory.create(),
                        HttpModule_ProviderOkHttpClientFactory.create(() -> app,
                                HttpModule_ProviderOkHttpClientBuilderFactory.create(),
                                HttpModule_ProviderHttpLoggingInterceptorFactory.create()))).get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // A null previous value means the property was unset, so it is cleared, because
        // System.setProperty rejects a null value.
        if (oldBaseUrl == null) {
            System.clearProperty(BASE_URL);
        } else {
            System.setProperty(BASE_URL, oldBaseUrl);
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    public void callsCarryUserAgentAndBearerTokenCallsNoBearerDatesInTwoFormats() throws Exception {
        // The two queued answers are consumed in order: the first by getTenantModuleById, the
        // second by verifyToken.
        server.enqueue(json("{\"code\":0,\"data\":{\"id\":3,"
                + "\"createdAt\":\"2020-01-02 03:04:05\",\"updatedAt\":\"2020-01-02\"}}"));
        server.enqueue(json("{\"access_token\":\"t2\",\"refresh_token\":\"r2\"}"));

        TenantModuleInfoResponse.TenantModuleInfo info =
                apiService.getTenantModuleById(3).blockingFirst().getData();
        // createdAt carries date and time while updatedAt carries only a date, so the JSON
        // converter must accept both formats.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"),
                info.getCreatedAt());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), info.getUpdatedAt());
        RecordedRequest call = server.takeRequest();
        assertEquals("bearer t1", call.getHeader("Authorization"));
        assertEquals("mediarrayV2App", call.getHeader("User-Agent"));

        apiService.verifyToken(RequestBody.create(null, "{}")).blockingFirst();
        RecordedRequest token = server.takeRequest();
        assertEquals("/auth/oauth/token", token.getPath());
        // The token endpoint call must go out without a bearer header, while both calls carry the
        // same User-Agent.
        assertNull(token.getHeader("Authorization"));
        assertEquals("mediarrayV2App", token.getHeader("User-Agent"));
    }

    @Test
    public void theBackends401RefreshesStoresTheNewTokensAndTheRetriedAnswerReachesTheCaller() throws Exception {
        BackendServer backend = AppHarness.startBackend();
        try {
            String refreshToken = AppHarness.passwordGrant(AppHarness.USER, AppHarness.PASSWORD, 2)
                    .getString("refresh_token");
            StoreUtils.setRefreshToken(refreshToken);
            StoreUtils.setDomainId(1);
            ApiService session = sessionApiService();

            // an access token the server does not know gets its 401 with a JSON body; the refresh
            // grant switches the refresh token to the stored tenant, and only a valid bearer gets 200
            assertEquals(1, session.getUserInfo().blockingFirst().getData().getTenantId());
            // The refresh stored a new access token but kept the refresh token unchanged.
            String newToken = StoreUtils.getToken();
            assertNotEquals("t1", newToken);
            assertEquals(refreshToken, StoreUtils.getRefreshToken());
            // the next call on the same client reads its own answer
            assertEquals("广告位", session.getMenuInfo().blockingFirst().getData().get(0).getName());
            // The second call needs no refresh, so the stored token stays the same.
            assertEquals(newToken, StoreUtils.getToken());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void callsThatFailedOnTheNetworkDoNotKeepALater401FromRefreshing() {
        // Menu requests are dropped after being read, the token endpoint answers t2/r2, and only
        // bearer t2 gets 200, so getUserInfo sent with t1 must go through exactly one refresh to
        // succeed.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/menus")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                if (request.getPath().startsWith("/auth/oauth/token")) {
                    return json("{\"access_token\":\"t2\",\"refresh_token\":\"r2\"}");
                }
                return "bearer t2".equals(request.getHeader("Authorization"))
                        ? json("{\"code\":0,\"data\":{\"tenantId\":7}}") : new MockResponse().setResponseCode(401);
            }
        });

        // Six dropped calls in a row must each surface as a RuntimeException, and must leave
        // nothing behind that stops the later 401 from refreshing.
        for (int i = 0; i < 6; i++) {
            try {
                apiService.getMenuInfo().blockingFirst();
                fail();
            } catch (RuntimeException e) {
                // the connection dropped
            }
        }
        // tenantId 7 shows the retried call carried bearer t2, and the stored token confirms it.
        assertEquals(7, apiService.getUserInfo().blockingFirst().getData().getTenantId());
        assertEquals("t2", StoreUtils.getToken());
    }

    @Test
    public void whenTheRefreshIsRefusedTooTheCallerGetsThe401AndTheTokensStay() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, the token endpoint included, gets 401, so each refresh attempt
                // itself runs into a refresh.
                return new MockResponse().setResponseCode(401);
            }
        });

        try {
            apiService.getUserInfo().blockingFirst();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // The call, six nested refreshes (the sixth gives up), the five retries of the refreshes
        // below it, and the call's one retry.
        assertEquals(13, server.getRequestCount());
        // A refused refresh stores nothing: both tokens keep their setUp values.
        assertEquals("t1", StoreUtils.getToken());
        assertEquals("r1", StoreUtils.getRefreshToken());
    }
}
