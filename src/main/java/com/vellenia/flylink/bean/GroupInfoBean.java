/*
 * Holds a named group of devices; the name can be changed later, but createTime is set only in the
 * constructor and has no setter.
 */
package com.vellenia.flylink.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组
 * Stored with Gson (SPUtils); createTime identifies a group.
 */
public class GroupInfoBean {
    private String name;
    // 创建时间
    private long createTime;
    /**
     * Starts as an empty list. getDevices hands out this same list, so any change made to it
     * changes the group.
     */
    private List<DeviceInfoBean> devices = new ArrayList<>();

    public GroupInfoBean(String name, long createTime) {
        this.name = name;
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<DeviceInfoBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInfoBean> devices) {
        this.devices = devices;
    }
}
