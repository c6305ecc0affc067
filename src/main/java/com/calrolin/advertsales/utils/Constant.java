/*
 * Static helpers for time strings, random strings, the app version, device descriptions and loose
 * boolean conversion. The version lookups read a Context that setContext must store first.
 * Otherwise they throw a NullPointerException inside their try blocks and return 0 or an empty
 * string. getDeviceDesc and getDeviceInfo gather the same Build fields, screen size and memory
 * figures, and both use sdkInt2String for a readable SDK label. One returns a backtick-delimited
 * text line and the other returns a JSON object.
 */
package com.calrolin.advertsales.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Constant {
  public static final String RAW_BASE_URL = "http://api.example/";
  public static final String USER_AGENT = "mediarrayV2App";
  public static @SuppressLint("SimpleDateFormat") SimpleDateFormat DF_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static @SuppressLint("SimpleDateFormat") SimpleDateFormat DF_EXIF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
  private static Context context;
  private static Random RANDOM = new Random();

  /**
   * Each call returns a new Counter that starts at 0, so separate callers never share a count.
   */
  public static Counter getCounter() {
    return new Counter();
  }

   /**
    * 计数器
    */
  public static class Counter {
    protected int count = 0;

    Counter() {
      this(0);
    }

    Counter(int initValue) {
      setCount(initValue);
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }
  }

	public static String nowStr() {
		return DF_FULL.format(new Date());
	}

  public static String nowExif() {
    return DF_EXIF.format(new Date());
  }

	/**
	 * Rewrites the first "dddd:dd:dd dd:dd:dd" match with dashes in the date part. Any text before
	 * or after the match is dropped. Input with no match comes back unchanged, and null gives
	 * null.
	 */
	public static String exif2normal(String originStr) {
    if (originStr == null) return null;
		Pattern pat = Pattern.compile("(\\d{4}):(\\d{2}):(\\d{2}) (\\d{2}:\\d{2}:\\d{2})");
		Matcher match = pat.matcher(originStr);
		if (!match.find()) return originStr;
		return String.format("%s-%s-%s %s", match.group(1), match.group(2), match.group(3), match.group(4));
	}

  /**
   * 生成指定长度的随机字符串
   */
  public static String getRandomString(int maxSize) {
    // The alphabet has 62 characters, and each position takes one uniformly. The result has
    // exactly maxSize characters, or is empty when maxSize is zero or negative.
    final String ele = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
    StringBuilder sb = new StringBuilder();
    for (; maxSize > 0; maxSize--) {
      int temp = RANDOM.nextInt(ele.length());
      sb.append(ele.charAt(temp));
    }
    return sb.toString();
  }

  public static void setContext(Context context) {
    Constant.context = context;
  }

  public static int getLocalVersion() {
    int appVersion = 0;
    try {
      // Any failure, including a null context or a missing package, is logged and leaves the
      // result at 0.
      appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      Timber.e(e);
    }
    return appVersion;
  }

  public static String getLocalVersionName() {
    String versionName = "";
    try {
      versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      // 选择后缀
      Map<String, String> map = new TreeMap();
      map.put("203.0.113.1", "y");
      map.put("203.0.113.2", "m");
      map.put("203.0.113.3", "d");
      map.put("203.0.113.4", "x");
      map.put("203.0.113.5", "h");
      map.put("203.0.113.6", "a");
      map.put("203.0.113.7", "z");
      map.put("192.168.", "-local");
      map.put("127.0.0.", "-local");
      map.put("172.16.", "-local");
      for (String ip: map.keySet()) {
        if (RAW_BASE_URL.contains(ip)) {
          if (!versionName.endsWith(map.get(ip)))
            versionName = versionName + map.get(ip);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * dm and memoryInfo must be non-null. The result is one line of short key:value pairs separated
   * by backticks, after a fixed tag. A null value, such as the SDK label for an unlisted level, is
   * written as the text "null".
   */
  public static String getDeviceDesc(final DisplayMetrics dm, final ActivityManager.MemoryInfo memoryInfo) {
    final String MANUFACTURER = Build.MANUFACTURER;//厂商
    final String BRAND = Build.BRAND;//品牌
    final String MODEL = Build.MODEL;//手机型号
    final String DISPLAY = Build.DISPLAY;
    final String DEVICE = Build.DEVICE;
    final String BOARD = Build.BOARD;
    final String HOST = Build.HOST;
    final String HARDWARE = Build.HARDWARE;
    final String FINGERPRINT = Build.FINGERPRINT;
    final String ID = Build.ID;
    final String TAGS = Build.TAGS;
    final long TIME = Build.TIME;
    final String TYPE = Build.TYPE;// Build type. Eg. user, userdebug or eng.
    final String USER = Build.USER;
    final int SDK_INT = Build.VERSION.SDK_INT;
    final String SDK_STR = sdkInt2String(SDK_INT);
    return "THWDDv1`v:" + StoreUtils.getConfig(StoreUtils.Config.NativeVersionName) +
      "`mft:" + MANUFACTURER +
      "`br:" + BRAND +
      "`ml:" + MODEL +
      "`sdk:" + SDK_INT +
      "`ss:" + SDK_STR +
      "`scr:" + dm.widthPixels + "x" + dm.heightPixels +
      "`bd:" + BOARD +
      "`dv:" + DEVICE +
      "`dis:" + DISPLAY +
      "`mttl:" + memoryInfo.totalMem +
      "`mavl:" + memoryInfo.availMem +
      "`hs:" + HOST +
      "`hw:" + HARDWARE +
      "`fp:" + FINGERPRINT +
      "`id:" + ID +
      "`tg:" + TAGS +
      "`tm:" + TIME +
      "`ty:" + TYPE +
      "`ur:" + USER;
  }

  /**
   * Same data as getDeviceDesc, but as a JSON object. TreeMap makes the keys come out in
   * alphabetical order. The app version name is replaced by the literal "null" when the config has
   * none.
   */
  public static String getDeviceInfo(final DisplayMetrics dm, final ActivityManager.MemoryInfo memoryInfo) {
    final String MANUFACTURER = Build.MANUFACTURER;//厂商
    final String BRAND = Build.BRAND;//品牌
    final String MODEL = Build.MODEL;//手机型号
    final String DISPLAY = Build.DISPLAY;
    final String DEVICE = Build.DEVICE;
    final String BOARD = Build.BOARD;
    final String HOST = Build.HOST;
    final String HARDWARE = Build.HARDWARE;
    final String FINGERPRINT = Build.FINGERPRINT;
    final String ID = Build.ID;
    final String TAGS = Build.TAGS;
    final long TIME = Build.TIME;
    final String TYPE = Build.TYPE;// Build type. Eg. user, userdebug or eng.
    final String USER = Build.USER;
    final int SDK_INT = Build.VERSION.SDK_INT;
    final String SDK_STR = sdkInt2String(SDK_INT);
    final String APP_VERSION_NAME = StoreUtils.getConfig(StoreUtils.Config.NativeVersionName);
    final int SCREEN_WIDTH = dm.widthPixels;
    final int SCREEN_HEIGHT = dm.heightPixels;
    final long MEM_TOTAL = memoryInfo.totalMem;
    final long MEM_AVAIL = memoryInfo.availMem;
    final Map<Object, Object> map = new TreeMap<>();
    map.put("MANUFACTURER", MANUFACTURER);
    map.put("BRAND", BRAND);
    map.put("MODEL", MODEL);
    map.put("DISPLAY", DISPLAY);
    map.put("DEVICE", DEVICE);
    map.put("BOARD", BOARD);
    map.put("HOST", HOST);
    map.put("HARDWARE", HARDWARE);
    map.put("FINGERPRINT", FINGERPRINT);
    map.put("ID", ID);
    map.put("TAGS", TAGS);
    map.put("TIME", TIME);
    map.put("TYPE", TYPE);
    map.put("USER", USER);
    map.put("SDK", SDK_INT);
    map.put("SDK_STR", SDK_STR);
    map.put("APP_VERSION_NAME", (null == APP_VERSION_NAME) ? "null" : APP_VERSION_NAME);
    map.put("SCREEN_WIDTH", SCREEN_WIDTH);
    map.put("SCREEN_HEIGHT", SCREEN_HEIGHT);
    map.put("MEM_TOTAL", MEM_TOTAL);
    map.put("MEM_AVAIL", MEM_AVAIL);

    return JSON.toJSONString(map);
  }

  /**
   * Maps API levels 1 to 28 to release names. Any other level returns null. The map is rebuilt on
   * each call.
   */
  private static String sdkInt2String(final int SDK_INT) {
    Map<Integer, String> m = new HashMap<>(30);
    m.put(1,    "1.0");
    m.put(2,    "1.1");
    m.put(3,    "1.5");
    m.put(4,    "1.6");
    m.put(5,    "2.0");
    m.put(6,    "2.0.1");
    m.put(7,    "2.1");
    m.put(8,    "2.2~2.2.3");
    m.put(9,    "2.3~2.3.2");
    m.put(10,   "2.3.3~2.3.7");
    m.put(11,   "3.0");
    m.put(12,   "3.1");
    m.put(13,   "3.2");
    m.put(14,   "4.0~4.0.2");
    m.put(15,   "4.0.3~4.0.4");
    m.put(16,   "4.1");
    m.put(17,   "4.2");
    m.put(18,   "4.3");
    m.put(19,   "4.4");
    m.put(20,   "4.4W");
    m.put(21,   "5.0~5.0.2");
    m.put(22,   "5.1");
    m.put(23,   "6.0~6.1");
    m.put(24,   "7.0");
    m.put(25,   "7.1");
    m.put(26,   "8.0");
    m.put(27,   "8.1");
    m.put(28,   "9");
    return m.get(SDK_INT);
  }

  /**
   * 把unknown类型的数据转为boolean
   * @param obj 应该为int、String、double、BigDecimal、BigInteger、Long、boolean中的一个
   * @param defaultValue 默认值
   * @return 从unknown获得的boolean数据
   */
  public static boolean getBooleanFromObject(final Object obj, final boolean defaultValue) {
    // Order matters only for readability, since the types are disjoint. Short, Float and other
    // types fall through to defaultValue.
    if (null == obj)
      return defaultValue;
    if (obj instanceof Boolean) {
      return (boolean) obj;
    } else if (obj instanceof String) {
      // Boolean.valueOf is true only for "true" in any letter case. Any other string, including
      // "1", gives false rather than defaultValue.
      return Boolean.valueOf((String) obj);
    } else if (obj instanceof Integer) {
      return (int)obj != 0;
    } else if (obj instanceof Long) {
      return (long)obj != 0;
    } else if (obj instanceof Double) {
      return (double)obj != 0;
    } else if (obj instanceof BigDecimal) {
      // intValue truncates, so BigDecimal 0.5 gives false, while Double 0.5 gives true. BigInteger
      // intValue keeps only the low 32 bits.
      return ((BigDecimal) obj).intValue() != 0;
    } else if (obj instanceof BigInteger) {
      return ((BigInteger) obj).intValue() != 0;
    } else {
      return defaultValue;
    }
  }
}
