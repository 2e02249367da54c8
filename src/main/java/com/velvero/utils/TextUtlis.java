package com.velvero.utils;

/**
 * 字符串工具
 */
public class TextUtlis {

    //null 或 "" 时返回 true
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
