/*
 * Holds one device's scan name, MAC, connection flag, advertised firmware version, alias and last
 * connect or disconnect tap time. Name and MAC are fixed at construction, and the other fields
 * change through setters.
 */
package com.vellenia.flylink.bean;

/**
 * 扫描到的设备 / 分组中的设备
 * Groups are stored with Gson (SPUtils), so the field names are the stored keys.
 */
public class DeviceInfoBean {
    // 蓝牙名称
    private String name;
    private String macAddress;
    /**
     * Gson stores every field, so a device reloaded from a saved group carries the connected value
     * it had when it was saved.
     */
    private boolean connected;
    // 广播中的固件版本
    private int version;
    // 别名
    private String alias;
    // 上次点击连接/断开的时间
    private long disconnectTime;

    public DeviceInfoBean(String name, String macAddress, boolean connected) {
        this.name = name;
        this.macAddress = macAddress;
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }
}
