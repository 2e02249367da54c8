/*
 * An immutable snapshot of one fix: coordinates as decimal strings, the city and a display
 * address. LocationService builds it. city may be null when geocoding fails, and addr then falls
 * back to "lat,lon", for example "31.2,121.5".
 */
package com.velvero.service.LocationService;

/**
 * 一次定位结果
 */
public class LocationInfo {
    private String latitude;
    private String lontitude;
    private String city;
    private String addr;

    public LocationInfo(String latitude, String lontitude, String city, String addr) {
        this.latitude = latitude;
        this.lontitude = lontitude;
        this.city = city;
        this.addr = addr;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLontitude() {
        return lontitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddr() {
        return addr;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude='" + latitude + '\'' +
                ", lontitude='" + lontitude + '\'' +
                ", city='" + city + '\'' +
                ", addr='" + addr + '\'' +
                '}';
    }
}
