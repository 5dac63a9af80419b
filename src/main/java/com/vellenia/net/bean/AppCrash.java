/*
 * Crash report holding the product and the exception text, on top of BaseEntity's id and
 * createTime.
 */
package com.vellenia.net.bean;

/**
 * 全局异常 (crash report sent to crash/add)
 */
public class AppCrash extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /** 产品Id */
    private String productId;

    /** 异常内容 */
    private String content;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
