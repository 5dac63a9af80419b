/*
 * Base of the server record beans, giving each an id and a createTime and making them
 * Serializable.
 */
package com.vellenia.net.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields every server record has.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Long id;

    /** 创建时间 */
    private Date createTime;

    /**
     * The id is a boxed Long, so an unset id is null rather than 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
