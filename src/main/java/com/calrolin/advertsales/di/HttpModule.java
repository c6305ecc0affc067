/*
 * Supplies the networking graph as singletons. It provides a Retrofit builder whose Gson accepts
 * two date formats, and an OkHttp client with timeouts plus header, token and optional
 * debug-logging interceptors. The Retrofit instance is built from both, and the ApiService proxy
 * is created from that Retrofit. Dagger calls the @Provides methods in dependency order.
 * generateApiService chains the same static methods by hand to return an ApiService without
 * injection, caching it in a static field.
 */
package com.calrolin.advertsales.di;

import android.annotation.SuppressLint;
import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.utils.Constant;
import com.calrolin.advertsales.utils.StoreUtils;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * 提供网络相关依赖
 */
@Module
public abstract class HttpModule {
    private static final String TAG = "c.thw.ads.di.HttpModule";

    /**
     * The value is in seconds and is applied separately to the connect, read and write timeouts.
     */
    private static final int TIME_OUT = 60;

    /**
     * This cache is filled only by generateApiService and is separate from the Dagger singleton,
     * so two ApiService instances exist if both paths are used.
     */
    private static ApiService apiService;

    @Provides
    @Singleton
    static OkHttpClient.Builder providerOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

    @Provides
    @Singleton
    static Retrofit.Builder providerRetrofitBuilder() {
        GsonBuilder gb = new GsonBuilder();
        // The adapter tries the full timestamp pattern first and falls back to date-only. A value
        // with a time of day parses with the first pattern and a bare date with the second.
        // Anything else raises JsonParseException wrapping the second parse error.
        gb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                String time = json.getAsJsonPrimitive().getAsString();
                try {
                    // A new SimpleDateFormat is made per call because the class is not
                    // thread-safe.
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                } catch (ParseException e) {
                    try {
                        return new SimpleDateFormat("yyyy-MM-dd").parse(time);
                    } catch (ParseException e1) {
                        throw new JsonParseException(e1);
                    }
                }
            }
        });
        Gson gson = gb.create();
        // Retrofit tries converter factories in the order they are added, and GsonConverterFactory
        // accepts every type. This converter, with the Date adapter, therefore handles bodies
        // ahead of the plain one added in providerRetrofit.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    @Provides
    @Singleton
    @SuppressLint("SimpleDateFormat")
    static OkHttpClient providerOkHttpClient(Application application, OkHttpClient.Builder builder, HttpLoggingInterceptor loggingInterceptor) {

        // Application interceptors run in the order they are added, each seeing the request passed
        // on by the previous one. HttpLoggingInterceptor therefore sees the request before
        // User-Agent and Authorization are set, while the debug logger sees it after.
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String url = request.url().toString();
                    // The request is rebuilt with the same URL, method and body, and User-Agent is
                    // replaced rather than appended.
                    Request.Builder requestBuilder = request.newBuilder()
                            .url(url)
                            .header("User-Agent", Constant.USER_AGENT)
                            .method(request.method(), request.body());
                    // Token endpoint calls skip Authorization. Every other call reads the token
                    // afresh on each request, so a stored new token applies to the next call.
                    if (!url.contains("/auth/oauth/token")) {
                        requestBuilder.header("Authorization", "bearer " + StoreUtils.getToken());
                    }
                    return chain.proceed(requestBuilder.build());
                });
        builder.addInterceptor(new TokenInterceptor());
        // The debug logger is added last, so it logs the request exactly as it leaves the
        // application interceptors.
        if (StoreUtils.isInDebug(application)) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                long t1, t2;
                t1 = System.nanoTime();
                String method = request.method();
                String reqStrTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // For POST, only FormBody parameters are logged; a POST with any other body
                // produces no request log line at all.
                if ("POST".equals(method)) {
                    StringBuilder params = new StringBuilder();
                    if (request.body() instanceof FormBody) {
                        FormBody formBody = (FormBody) request.body();
                        for (int i = 0; i < formBody.size(); i++) {
                            // Encoded pairs are joined as name=value with commas, e.g. a=1,b=2
                            // after the trailing comma is dropped.
                            params.append(formBody.encodedName(i)).append("=")
                                    .append(formBody.encodedValue(i)).append(",");
                        }
                        // drop the trailing comma
                        if (params.length() > 0) {
                            params.delete(params.length() - 1, params.length());
                        }
                        // Authorization is removed only from the logged header copy; the request
                        // sent keeps it.
                        Timber.tag(TAG).d(String.format("%s 发送请求 %s on %s %n%s %nRequestParams:{%s}",
                                reqStrTime, request.url(), chain.connection(),
                                request.headers().newBuilder().removeAll("Authorization").build(), params.toString()));
                    }
                } else {
                    Timber.tag(TAG).d(String.format("%s 发送请求 %s on %s%n%s",
                            reqStrTime, request.url(), chain.connection(),
                            request.headers().newBuilder().removeAll("Authorization").build()));
                }
                Response response = chain.proceed(request);
                t2 = System.nanoTime();
                // peekBody copies up to 1024*1024 bytes without consuming the body, so the caller
                // can still read the response.
                String resStr = response.peekBody(1024 * 1024).string();
                String resStrTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                if (resStr != null && resStr.length() > 500) {
                    resStr = resStr.substring(0, 500) + "...";
                }
                // The elapsed time is printed in milliseconds: 12,345,678 ns / 1e6 gives 12.3ms.
                Timber.tag(TAG).d(String.format("%s 接收响应: [%s] %n返回json:【%s】 %.1fms %n%s",
                        resStrTime, response.request().url(), resStr, (t2 - t1) / 1e6d, response.headers()));
                return response;
            });
        }
        return builder.build();
    }

    @Provides
    @Singleton
    static Retrofit providerRetrofit(Retrofit.Builder builder, OkHttpClient client) {
        // The base URL comes from a system property with a fallback, and Retrofit requires it to
        // end with "/".
        return builder.baseUrl(System.getProperty("advertsales.apiBaseUrl", "https://adsales-api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    @Provides
    @Singleton
    static ApiService providerApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

    @Provides
    @Singleton
    static HttpLoggingInterceptor providerHttpLoggingInterceptor() {
        // messages are discarded
        HttpLoggingInterceptor.Logger logg = message -> {
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logg);
        // At BODY level, headers and bodies are read for logging even though the logger above
        // drops every line.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    /**
     * The first call builds the whole chain with a null Application and caches it; later calls
     * return that same instance.
     */
    static ApiService generateApiService() {
        if (apiService == null) {
            HttpLoggingInterceptor loggingInterceptor = providerHttpLoggingInterceptor();
            OkHttpClient okHttpClient = providerOkHttpClient(null, providerOkHttpClientBuilder(), loggingInterceptor);
            Retrofit retrofit = providerRetrofit(providerRetrofitBuilder(), okHttpClient);
            apiService = providerApiService(retrofit);
        }
        return apiService;
    }

}
