package com.hj.ibar.utils;

/**
 * 字符串工具
 */
public class AbStrUtil {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
