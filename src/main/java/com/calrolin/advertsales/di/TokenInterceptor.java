/*
 * Refreshes the access token when a request comes back with HTTP 401, then sends the original
 * request again. The refresh body holds the stored refresh token and tenant id, the refresh call
 * goes through a separate API service, and the returned tokens are saved through StoreUtils. The
 * resent request gets a new Authorization header. Any other response code passes through
 * unchanged. responseCount and the level counter together limit how many refresh attempts are
 * made.
 */
package com.calrolin.advertsales.di;

import com.alibaba.fastjson.JSON;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.model.response.VerifyTokenResponse;
import com.calrolin.advertsales.utils.StoreUtils;

import java.io.IOException;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;

import timber.log.Timber;

public class TokenInterceptor implements Interceptor {

    /**
     * Built once when the class loads and shared by every instance; it only makes the synchronous
     * refresh-token call.
     */
    static ApiService apiService = HttpModule.generateApiService();

    private final AtomicInteger level = new AtomicInteger();

    @Override
    public Response intercept(Chain chain) throws IOException {
        // level counts the intercept calls now open on this shared instance. Every return path,
        // and a call that fails, decrements it, so a sixth nested entry gives up instead of
        // refreshing again.
        level.incrementAndGet();

        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            level.decrementAndGet();
            throw e;
        }
        Timber.d("response.code = %d", response.code());

        //如果遇到响应码401, 则需要重新获取token
        if (response.code() == 401) {
            int count = responseCount(response);
            // Stops at the fifth attempt in a chain: a 401 reached after four earlier responses
            // gives count 5 and is returned as is.
            if (count >= 5 || level.get() > 5) {
                Timber.d("认证次数超过最大限制，请手动重试！");

                level.decrementAndGet();
                return response;
            }
            Timber.d("token失效，重新获取token, count = %d", count);

            int tenantId = StoreUtils.getDomainId();
            String refreshToken = StoreUtils.getRefreshToken();

            // TreeMap keeps the keys sorted, so the JSON is always written as grant_type,
            // refresh_token, tenantId.
            TreeMap<Object, Object> params = new TreeMap<>();
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refreshToken);
            params.put("tenantId", tenantId);

            String jsonString = JSON.toJSONString(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonString);
            Call<VerifyTokenResponse> tokenCall =  apiService.refreshToken(body);

            // Refresh failures are only logged; the request is still resent with whatever token is
            // stored at that point.
            try {
                VerifyTokenResponse tokenResponse = tokenCall.execute().body();
                if (tokenResponse != null) {

                    String newToken = tokenResponse.getAccessToken();
                    String newRefreshToken = tokenResponse.getRefreshToken();

                    Timber.d("newToken received = %s, newRefreshToken received = %s",
                            newToken != null, newRefreshToken != null);

                    StoreUtils.setToken(newToken);

                    StoreUtils.setRefreshToken(newRefreshToken);
                } else {
                    Timber.d("tokenResponse is null");
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            Request.Builder newRequestBuilder = chain.request().newBuilder();

            Timber.d("重新请求");
            //不是登录界面才添加Header信息
            if (!chain.request().url().toString().contains("/auth/oauth/token")) {
                newRequestBuilder.header("Authorization", "bearer " + StoreUtils.getToken());
            }

            Request newRequest = newRequestBuilder.build();

            // The 401 response is closed before the second proceed so that its body and connection
            // are released.
            response.close();
            try {
                return chain.proceed(newRequest);
            } finally {
                // Runs whether the resend returns or throws, so level is balanced on both paths.
                level.decrementAndGet();
            }
        } else {
            Timber.d("token未过期，不用重新请求！");
            level.decrementAndGet();
            return response;
        }
    }

    //获取重试次数
    private int responseCount(Response response) {
        // Starts at 1 for this response and adds one for each priorResponse link, e.g. a 401 that
        // followed one earlier response gives 2.
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }
}
