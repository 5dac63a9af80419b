/*
 * Usage record whose fields the app only writes, except latitude, which can be read back. It
 * reaches the server through Gson, which reads the fields directly.
 */
package com.vellenia.net.bean;

import java.util.Date;

/**
 * app使用日志: one stretch of use, from the start time to the end time, with where it was.
 */
public class AppUsedLog extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /** 产品Id */
    private String productId;

    /**
     * startTime and endTime are not checked against each other, and timeLength is set on its own
     * rather than worked out from them.
     */
    private Date startTime;

    private Date endTime;

    /** 使用时长(秒) */
    private Long timeLength;

    /** 平台 */
    private String clientPlatform;

    /** app版本 */
    private String versionNo;

    /**
     * Coordinates are held as text, not numbers, so the caller formats them.
     */
    private String latitude;

    private String longitude;

    /**
     * Place names are plain strings; an unset one stays null and is left out of the JSON.
     */
    private String country;

    private String province;

    private String city;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setTimeLength(Long timeLength) {
        this.timeLength = timeLength;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
