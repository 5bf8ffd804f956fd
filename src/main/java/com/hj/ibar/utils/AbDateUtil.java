package com.hj.ibar.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class AbDateUtil {

    /**
     * 按 format（SimpleDateFormat 的写法）格式化日期；date 为 null 时返回 null（TextView 显示为空）
     */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }
}
