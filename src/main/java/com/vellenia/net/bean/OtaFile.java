package com.vellenia.net.bean;

/**
 * OTA升级文件: one firmware release of a hardware type (ota/last). fileUrl is relative to
 * LocationData.getFILE_BASE_URL().
 */
public class OtaFile extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /** 硬件类型 */
    private String productSub;

    /** 版本号 */
    private Integer versionNo;

    /** 版本名 */
    private String versionName;

    /** 版本说明 */
    private String versionDesc;

    private String fileName;

    private String fileUrl;

    public String getProductSub() {
        return productSub;
    }

    public Integer getVersionNo() {
        return versionNo;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
