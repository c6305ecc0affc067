package com.calrolin.advertsales.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.BigInteger;

import timber.log.Timber;

/**
 * Static accessors over one private SharedPreferences file named "StoreUtils". setContext must run
 * before any accessor, because each one reads the static context. Writes use commit(), which
 * blocks until stored and returns whether the write succeeded.
 */
public class StoreUtils {

    /**
     * Keys for getConfig/setConfig. getConfig never reads RawBaseUrl or NativeVersionName from
     * preferences, even though setConfig can write them.
     */
    public enum Config{
        UploadPictureOnlyWifi(CONFIG_UploadPictureOnlyWifi),
        NativeVersionName(CONFIG_NativeVersionName),
        RawBaseUrl(RAW_BASE_URL);

        private String key;

        Config(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static Context context;
    private static String NAME = "StoreUtils";

    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String TOKEN = "token";
    public static final String BASE_URL = "BaseUrl";
    public static final String RAW_BASE_URL = "RawBaseUrl";
    /**
     * These two are not final. Config copies their values when the enum initializes, so
     * reassigning them later does not change the Config keys.
     */
    public static String CONFIG_UploadPictureOnlyWifi = "UploadPictureOnlyWifi";
    public static String CONFIG_NativeVersionName = "NativeVersionName";
    public static final String LAST_LOCATION = "lastLocation";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String USER_ID = "userId";
    public static final String DOMAIN_ID = "domainId";
    public static final String UNIFORM_ID = "uniformId";
    public static final String CURRENT_BOARD_LV1 = "currentBoardLv1";

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * This default is returned until setBaseUrl stores a value.
     */
    public static String getBaseUrl() {
        return getString(context, BASE_URL, "http://backend.example/");
    }

    public static boolean setBaseUrl(String baseUrl) {
        return putString(context, BASE_URL, baseUrl);
    }

    public static String getToken() {
        // An empty string means no token is stored.
        return getString(context, TOKEN, "");
    }

    public static boolean setToken(String token) {
        return putString(context, TOKEN, token);
    }

    public static String getRefreshToken() {
        return getString(context, REFRESH_TOKEN, "");
    }

    public static boolean setRefreshToken(String refreshToken) {
        return putString(context, REFRESH_TOKEN, refreshToken);
    }

    public static String getCurrentBoardLv1() {
        return getString(context, CURRENT_BOARD_LV1, "");
    }

    public static boolean setCurrentBoardLv1(String id) {
        return putString(context, CURRENT_BOARD_LV1, id);
    }

    public static float getLongitude() {

        // 南京经度
        return getFloat(context, LONGITUDE, 118.725930f);
    }

    public static boolean setLongitude(float value) {
        return putFloat(context, LONGITUDE, value);
    }

    public static float getLatitude() {

        // 南京纬度
        return getFloat(context, LATITUDE, 32.159890f);
    }

    public static boolean setLatitude(float value) {
        return putFloat(context, LATITUDE, value);
    }

    public static String getUserId() {
        // Returns null when no user id has been stored.
        return getString(context, USER_ID, null);
    }

    public static boolean setUserId(String value) {
        return putString(context, USER_ID, value);
    }

    public static int getDomainId() {
        // Returns 0 when no domain id has been stored.
        return getInt(context, DOMAIN_ID, 0);
    }

    public static boolean setDomainId(int value) {
        return putInt(context, DOMAIN_ID, value);
    }

    public static String getUniformId() {
        return getString(context, UNIFORM_ID, null);
    }

    public static boolean setUniformId(String value) {
        return putString(context, UNIFORM_ID, value);
    }

    /**
     * Returns null when nothing is stored or the stored JSON does not map back to a Location.
     */
    public static Location getLocation() {
        String locationJson = getString(context, LAST_LOCATION, null);
        if (locationJson == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(locationJson, Location.class);
            } catch (Exception e) {
                Timber.v(e);
            }
        }
        return null;
    }

    /**
     * A null location, or a failed serialization, passes null to putString. SharedPreferences
     * treats that as removing the key, so getLocation then returns null.
     */
    public static void setLocation(Location location) {
        String locationJson = null;
        if (location != null) {
            try {
                locationJson = JSON.toJSONString(location);
            } catch (Exception e) {
                Timber.v(e);
            }
        }
        putString(context, LAST_LOCATION, locationJson);
    }

    /**
     * Unchecked cast: the caller's T must be Boolean for UploadPictureOnlyWifi (default true) and
     * String for the other two. A wrong T throws ClassCastException at the call site, not here.
     */
    public static<T> T getConfig(Config key){
        if (key == Config.UploadPictureOnlyWifi){
            return (T)Boolean.valueOf(getBoolean(context, key.getKey(), true));
        }else if (key == Config.NativeVersionName){
            return (T)Constant.getLocalVersionName();
        }else if (key == Config.RawBaseUrl){
            // A fixed value is returned regardless of anything stored under this key.
            return (T)"http://backend.example/";
        }
        return null;
    }

    /**
     * Writing a boolean under a key that is later read as a string throws ClassCastException on
     * that read.
     */
    public static boolean setConfig(Config key, boolean value){
        return putBoolean(context, key.getKey(), value);
    }

    public static boolean setConfig(Config key, String value){
        return putString(context, key.getKey(), value);
    }

    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * put string preferences
     *
     * @param context
     * @param key     The name of the preference to modify
     * @param value   The new value for the preference
     * @return True if the new values were successfully written to persistent storage.
     */
    private static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    private static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * put float preferences
     *
     * @param context
     * @param key     The name of the preference to modify
     * @param value   The new value for the preference
     * @return True if the new values were successfully written to persistent storage.
     */
    private static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * put long preferences
     *
     * @param context
     * @param key     The name of the preference to modify
     * @param value   The new value for the preference
     * @return True if the new values were successfully written to persistent storage.
     */
    private static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * put boolean preferences
     *
     * @param context
     * @param key     The name of the preference to modify
     * @param value   The new value for the preference
     * @return True if the new values were successfully written to persistent storage.
     */
    private static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        // A null value fails when unboxed for putBoolean.
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * get string preferences
     *
     * @param context
     * @param key      The name of the preference to retrieve
     * @param defValue Value to return if this preference does not exist
     * @return The preference value if it exists, or defValue. Throws ClassCastException if there is a
     * preference with this name that is not
     * a String.
     */
    private static String getString(Context context,
                                    String key, String defValue) {
        return getSharedPreference(context).getString(key, defValue);
    }

    private static int getInt(Context context, String key, int defValue) {
        return getSharedPreference(context).getInt(key, defValue);
    }

    /**
     * get float preferences
     *
     * @param context
     * @param key      The name of the preference to retrieve
     * @param defValue Value to return if this preference does not exist
     * @return The preference value if it exists, or defValue. Throws ClassCastException if there is a
     * preference with this name that is not
     * a float.
     */
    private static float getFloat(Context context, String key, Float defValue) {
        return getSharedPreference(context).getFloat(key, defValue);
    }

    /**
     * get long preferences
     *
     * @param context
     * @param key      The name of the preference to retrieve
     * @param defValue Value to return if this preference does not exist
     * @return The preference value if it exists, or defValue. Throws ClassCastException if there is a
     * preference with this name that is not
     * a long.
     */
    private static long getLong(Context context, String key, long defValue) {
        return getSharedPreference(context).getLong(key, defValue);
    }

    /**
     * get boolean preferences
     *
     * @param context
     * @param key      The name of the preference to retrieve
     * @param defValue Value to return if this preference does not exist
     * @return The preference value if it exists, or defValue. Throws ClassCastException if there is a
     * preference with this name that is not
     * a boolean.
     */
    private static boolean getBoolean(Context context, String key, Boolean defValue) {
        return getSharedPreference(context).getBoolean(key, defValue);
    }

    /**
     * remove preferences
     *
     * @param context
     */
    private static boolean remove(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * clear preferences
     *
     * @param context
     */
    private static boolean clear(Context context) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * is in debug mode?
     * @param context
     * @return
     */
    public static boolean isInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // This reflects the installed app's debuggable flag. Any exception, including a null
            // context, reports false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * get ID from the JSON
     *
     * @param id could be long or int
     * @return id
     */
    public static long getIdFromObject(Object id) {
        // Null and unrecognized types both return 0, so a 0 result cannot be told apart from a
        // missing id.
        if (id == null) {
            return 0;
        }

        if (id instanceof Integer) {
            return ((Integer) id).longValue();
        } else if (id instanceof Long) {
            return (Long) id;
        } else if (id instanceof BigInteger) {
            return ((BigInteger) id).longValue();
        } else if (id instanceof BigDecimal) {
            return ((BigDecimal) id).longValue();
        } else if (id instanceof Double) {
            // Fractions are truncated toward zero: 12.9 becomes 12 and -3.7 becomes -3. The
            // BigInteger and BigDecimal branches above keep only the low 64 bits of larger values.
            return ((Double) id).longValue();
        }

        return 0;
    }
}
