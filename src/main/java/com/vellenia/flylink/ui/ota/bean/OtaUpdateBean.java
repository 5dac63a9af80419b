package com.vellenia.flylink.ui.ota.bean;

/**
 * A light on the firmware update screen. filePath is null until the server was asked, "" when no
 * update is needed, otherwise the downloaded firmware file.
 */
public class OtaUpdateBean {
    private String name;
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
