package com.vellenia.flylink.ui.ota.bean;

/**
 * 升级设备
 * filePath: null not checked yet, "" up to date, otherwise the downloaded firmware ready to send.
 */
public class OtaUpdateBean {
    // 别名
    private String name;
    // 蓝牙名称, asked of the server as the product
    private String realName;
    private String mac;
    private int version;
    private String filePath;

    public OtaUpdateBean(String name, String realName, String mac, int version) {
        this.name = name;
        this.realName = realName;
        this.mac = mac;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public String getMac() {
        return mac;
    }

    public int getVersion() {
        return version;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
