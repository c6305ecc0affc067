/*
 * Reads the device's last known location and converts coordinates between the WGS-84, GCJ-02 and
 * BD-09 systems. getLastLocation needs the public static locationManager to be set first. wgs2bd
 * chains wgs2gcj and then gcj2bd. wgs2gcj adds polynomial-plus-sine offsets from transformLat and
 * transformLon, measured from longitude 105 and latitude 35, and scaled by local ellipsoid radii.
 * getDistance gives the great-circle distance in metres from EARTH_RADIUS.
 */
package com.calrolin.advertsales.utils;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    /**
     * Radius in metres; getDistance multiplies the central angle by it.
     */
    static private double EARTH_RADIUS = 6370986D;
    static private final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    static private final double pi = 3.1415926535897932384626;


    //获取手机的地理位置  先从GPS获取，没有的话,再从基站获取
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(){
        // With no LocationManager assigned, there is nothing to query.
        if(locationManager == null) {
            return null;
        }
        //从GPS获取最近的定位信息  //利用GPS获取事比较慢的
        Location lastLocation = locationManager.getLastKnownLocation("gps");
        //判断定位的时间  超过20分钟 不可信
        if(lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() > 20 * 60 * 1000){
            lastLocation=null ;
        }
        if(lastLocation == null){
            //如果从GPS得到的位置是无效的，就从网络获取位置信息
            lastLocation = locationManager.getLastKnownLocation("network");
        }
        return lastLocation;
    }

    public static LocationManager locationManager;

  /**
   * 基于GPS坐标系的经纬度转换为百度地图坐标体系的经纬度
   *
   * @param latitude 维度
   * @param longitude 经度
   * @return  类对象
   */
  static private Loc wgs2bd(double latitude, double longitude) {
    Loc loc = wgs2gcj(latitude, longitude);
    return gcj2bd(loc.latitude, loc.longitude);
  }

	/**
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 GCJ-02 坐标转换成 BD-09 坐标
	 */
	static private Loc gcj2bd(double gg_lat, double gg_lng) {
		// Adds small sine and cosine corrections to the radius and angle, then shifts by fixed
		// offsets of 0.006 in latitude and 0.0065 in longitude.
		double x = gg_lng, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		return new Loc(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 BD-09 坐标转换成 GCJ-02 坐标
	 */
	static private Loc bd2gcj(double bd_lat, double bd_lng) {
		// Undoes gcj2bd approximately, because the corrections are computed from the shifted BD-09
		// values rather than the original ones.
		double x = bd_lng - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new Loc(z * Math.sin(theta), z * Math.cos(theta));
	}

  /**
   * 将 WGS-84 坐标转换成 GCJ-02 坐标
   */
  static private Loc wgs2gcj(double wgLat, double wgLon) {
    double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
    double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
    double radLat = wgLat / 180.0 * pi;
    double magic = Math.sin(radLat);
    // The fraction here and the 6378245.0 radius turn the metre-scale offsets into degrees. The
    // first step uses the meridian radius for latitude, and the second uses the parallel radius
    // scaled by cos(latitude) for longitude.
    magic = 1 - 0.006693421622965943 * (magic * magic);
    double sqrtMagic = Math.sqrt(magic);
    dLat = (dLat * 180.0) / (((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic)) * pi);
    dLon = (dLon * 180.0) / ((6378245.0 / sqrtMagic) * Math.cos(radLat) * pi);
    double mgLat = wgLat + dLat;
    double mgLon = wgLon + dLon;
    return new Loc(mgLat, mgLon);
  }

  static private double transformLon(double x, double y) {
    double ret = 300.0 + x + 2.0 * y + 0.1 * x * x +
      0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
    ret += (20.0 * Math.sin(6.0 * x * pi)+20.0 * Math.sin(2.0 * x * pi)) * 2.0/ 3.0;
    ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
    ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
    return ret;
  }

  static private double transformLat(double x, double y) {
    double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
    ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
    ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
    ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
    return ret;
  }

  /**
   * Mutable pair returned by the conversions, with latitude first to match their parameter order.
   */
  public static class Loc {
    public double latitude;
    public double longitude;

    public Loc(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }
  }

  /**
   * Haversine formula on a sphere; inputs are in degrees. For example, two points on the same
   * longitude but 1 degree of latitude apart give a = 0.0174533 rad and s = 0.0174533 rad.
   * Multiplied by EARTH_RADIUS, that is about 111,195 m.
   */
  static public double getDistance( double latitude1, double longitude1, double latitude2, double longitude2) {
    // 纬度
    double lat1 = rad(latitude1);
    double lat2 = rad(latitude2);
    // 经度
    double lon1 = rad(longitude1);
    double lon2 = rad(longitude2);
    // 纬度之差
    double a = lat1 - lat2;
    // 经度之差
    double b = lon1 - lon2;
    // 计算两点距离的公式
    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
      Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
    // 弧长乘地球半径, 返回单位: 米
    s = s * EARTH_RADIUS;
    return s;
  }

  static private double rad(double d) {
    return d * pi / 180.0;
  }
}
