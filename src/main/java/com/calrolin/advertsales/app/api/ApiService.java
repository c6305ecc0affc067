/*
 * Declares the backend's HTTP calls as a Retrofit interface, plus static helpers that read a
 * stored photo's path and size out of a local page URL. Most calls return an RxJava Observable,
 * which does nothing until it is subscribed, for example by a BaseObserver. refreshToken and
 * downloadFile return a Call instead, which the caller runs itself. Relative paths resolve against
 * the base URL of the Retrofit instance that creates this interface.
 */
package com.calrolin.advertsales.app.api;

import android.net.Uri;

import com.calrolin.advertsales.model.response.ExtensionFieldInfoResponse;
import com.calrolin.advertsales.model.response.InstanceInfoResponse;
import com.calrolin.advertsales.model.response.MenuInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfoResponse;
import com.calrolin.advertsales.model.response.TenantModuleInfosResponse;
import com.calrolin.advertsales.model.response.UploadFileResponse;
import com.calrolin.advertsales.model.response.UserInfoResponse;
import com.calrolin.advertsales.model.response.VerifyTokenResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's calls, built by Retrofit in HttpModule.
 */
public interface ApiService {

    @GET("api/extension-fields")
    Observable<ExtensionFieldInfoResponse> getExtensionFields();

    @GET("api/menus")
    Observable<MenuInfoResponse> getMenuInfo();

    /**
     * The int is written into the {id} segment, so id 7 requests api/tenant-modules/7.
     */
    @GET("api/tenant-modules/{id}")
    Observable<TenantModuleInfoResponse> getTenantModuleById(@Path("id") int id);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null key sends a plain
     * api/tenant-modules.
     */
    @GET("api/tenant-modules")
    Observable<TenantModuleInfosResponse> getTenantModulesByKey(@Query("key") String key);

    @POST("api/instances/query")
    Observable<InstanceInfoResponse> getInstances(@Body RequestBody body);

    @POST("api/instances/store")
    Observable<InstanceInfoResponse> storeInstance(@Body RequestBody body);

    @POST("auth/oauth/token")
    Observable<VerifyTokenResponse> verifyToken(@Body RequestBody body);

    @GET("api/user/info")
    Observable<UserInfoResponse> getUserInfo();

    /**
     * Posts to the same endpoint as verifyToken, but as a Call, so the caller can run it
     * synchronously with execute() and read the reply outside an Rx chain.
     */
    @POST("auth/oauth/token")
    Call<VerifyTokenResponse> refreshToken(@Body RequestBody body);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Each argument is a part the caller has already named and built, and the parts go into the
     * request body in parameter order.
     */
    @Multipart
    @POST("api/files/upload")
    Observable<UploadFileResponse> uploadFile(@Part MultipartBody.Part file,
                                              @Part MultipartBody.Part md5,
                                              @Part MultipartBody.Part formula,
                                              @Part MultipartBody.Part placeholder,
                                              @Part MultipartBody.Part instanceIds,
                                              @Part MultipartBody.Part deviceInfo,
                                              @Part MultipartBody.Part shotAt,
                                              @Part MultipartBody.Part location);

    /**
     * Pages ask for a stored photo by a URL under the local bundle that names its path, e.g.
     * file:///android_asset/local/ci/file/download?name=tmp&path=a/b.jpg&size=small. Returns null
     * for any other URL.
     */
    static ResInfo getResInfoFromUrl(String url) {
        // A null URL, a network URL or an asset outside local/ gives null, so callers can tell a
        // stored-photo request from anything else.
        if (url == null || !url.startsWith("file:///android_asset/local/")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getQueryParameter("path");
        // Rejecting an absent or empty path means every ResInfo returned has a non-empty resId.
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Uri decodes the query values. For the example above, resId is "a/b.jpg" and size is
        // "small". Without a size parameter, size is null.
        return new ResInfo(path, uri.getQueryParameter("size"));
    }

    /**
     * Same rules as getResInfoFromUrl: it yields the path alone, or null when that method returns
     * null.
     */
    static String getResIdFromUrl(String url) {
        ResInfo resInfo = getResInfoFromUrl(url);
        return resInfo == null ? null : resInfo.getResId();
    }

    /**
     * Holds the two query values as final fields, so an instance never changes after
     * getResInfoFromUrl builds it.
     */
    class ResInfo {
        private final String resId;
        /**
         * "small" for the small copy, otherwise null
         */
        private final String size;

        public ResInfo(String resId, String size) {
            this.resId = resId;
            this.size = size;
        }

        public String getResId() {
            return resId;
        }

        public String getSize() {
            return size;
        }
    }
}
