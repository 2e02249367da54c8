/*
 * Derives a UUID from device properties. The hash of "35" followed by the last digit of six Build
 * field lengths fills the high half, and the hash of Build.SERIAL fills the low half.
 */
package com.velvero.utils;

import android.os.Build;

import java.util.UUID;

/**
 * 由设备信息生成的伪唯一ID, 同一台设备每次得到的值相同
 */
public class UniquePsuedoID {

    public static String getUniquePsuedoID() {
        String devInfo = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        //Android 8.0 起 SERIAL 为 "unknown", 仍然稳定
        return new UUID(devInfo.hashCode(), String.valueOf(Build.SERIAL).hashCode()).toString();
    }
}
