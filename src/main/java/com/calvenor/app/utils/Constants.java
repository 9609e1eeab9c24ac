/*
 * Static holder for the WeChat identifiers, the shared WeChat API client, and the Bluetooth names
 * and GATT UUIDs of the pen.
 */
package com.calvenor.app.utils;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    // APP_ID
    public static final String APP_ID_WX = "YOUR_WX_APP_ID";
    // APP_SECRET
    public static final String APP_SECRET_WX = "YOUR_WX_APP_SECRET";

    public static final String WX_SMALL_PROGRAM = "YOUR_WX_MINI_PROGRAM_APP_ID";
    public static final String GH_SMALL_PROGAM = "YOUR_WX_MINI_PROGRAM_ORIGINAL_ID";

    /**
     * Mutable and null until WeChatLoginActivity.initData assigns it; each run of that method
     * replaces the instance.
     */
    public static IWXAPI wx_api;

    //蓝牙设备名称
    public static final String LE_NAME = "小斑马BLE";
    public static final String BT_NAME = "小斑马视频点读笔";
    //点读笔服务的uuid
    public static final String UUID1 = "0000ae00-0000-1000-8000-00805f9b34fb";
    //写入
    public static final String UUID2 = "0000ae02-0000-1000-8000-00805f9b34fb";
    //订阅
    public static final String UUID3 = "00002902-0000-1000-8000-00805f9b34fb";
}
