package com.vellenia.net.bean;

/**
 * 工厂OTA: how a hardware type is upgraded in the factory (chip maker, BLE name or service UUID),
 * filled with its latest firmware from ota/last.
 */
public class OtaFactory extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private Long productId;

    /** 硬件类型 */
    private String productSub;

    /** 芯片厂家, e.g. "BK", "JL" */
    private String factory;

    private String bleName;

    private String bleUuid;

    private Integer versionNo;

    private String versionName;

    private String versionDesc;

    private String fileName;

    private String fileUrl;

    public Long getProductId() {
        return productId;
    }

    public String getProductSub() {
        return productSub;
    }

    public String getFactory() {
        return factory;
    }

    public String getBleName() {
        return bleName;
    }

    public String getBleUuid() {
        return bleUuid;
    }

    public void setBleUuid(String bleUuid) {
        this.bleUuid = bleUuid;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
