/*
 * Plain stand-in for the AMap location service (com.amap.api.location, not served): a position
 * with its address (from the stand-in's place table) and error code (0 = found).
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.PlaceTable;

public class AMapLocation extends Location {

    private String country;
    private String province;
    private String city;
    private String district;
    private String cityCode;
    private String street;
    private String address;
    private String floor;
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** The device position from the setting (PlaceTable), addressed by the nearest table place. */
    static AMapLocation current(String provider) {
        AMapLocation l = new AMapLocation(provider);
        l.setTime(System.currentTimeMillis());
        double[] position = PlaceTable.devicePosition();
        if (position == null) {
            l.errorCode = 12;
            return l;
        }
        l.setLatitude(position[0]);
        l.setLongitude(position[1]);
        // The accuracy is always 30 m in this stub, whatever the position, unlike AMap, which
        // reports each fix's own estimated accuracy.
        l.setAccuracy(30);
        if (PlaceTable.inChina(position[0], position[1])) {
            PlaceTable.Place p = PlaceTable.nearest(position[0], position[1]);
            l.country = "中国";
            l.province = p.city.province;
            l.city = p.city.name;
            l.district = p.district;
            l.cityCode = p.city.cityCode;
            l.street = p.street;
            l.address = p.formatAddress();
        }
        return l;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getFloor() {
        return floor;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public AMapLocException getAMapException() {
        return new AMapLocException(errorCode);
    }
}
