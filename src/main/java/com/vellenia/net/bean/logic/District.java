package com.vellenia.net.bean.logic;

/**
 * 区域: the country, province and city of a position (NetDataSysInfo.getDistrictByLatLng).
 */
public class District {
    private String country;

    private String province;

    private String city;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
