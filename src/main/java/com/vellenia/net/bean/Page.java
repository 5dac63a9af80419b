package com.vellenia.net.bean;

import java.util.List;

/**
 * One page of a list answer (ReBean.getPage).
 */
public class Page<T> {
    /** 总条数 */
    private long total;

    /** 当前页的数据 */
    private List<T> list;

    public long getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
