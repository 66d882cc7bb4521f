/*
 * Build-time flags and identifier strings. The boolean flags are compile-time constants, so
 * classes using them must be recompiled after a change.
 */
package com.cyreria.operation.constants;

public class Constants {

    // true 内蓝牙 false 外置蓝牙
    public final static boolean INTERNAL = false;
    // 设备类型
    public final static boolean HANDHELD = false;
    // 定位方式
    public static final int LOCATION_NETWORK = 161;
    public static final int LOCATION_GPS = 61;
    // 重新登录
    public final static String RELOGIN = "com.upgo.relogin";

    public final static String WIFI485 = "wifi485";

    // 连接状态信息
    public final static String USB_CONNECT_STATE = "android.hardware.usb.action.USB_STATE";
}
