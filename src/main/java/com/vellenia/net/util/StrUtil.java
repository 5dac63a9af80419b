package com.vellenia.net.util;

import com.vellenia.net.bean.ReBean;

public class StrUtil {

    /** null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /** The object as JSON (ReBean.getDateGson()), null for null; read back with fromJson. */
    public static String objToStr(Object obj) {
        if (obj == null) return null;
        return ReBean.getDateGson().toJson(obj);
    }
}
