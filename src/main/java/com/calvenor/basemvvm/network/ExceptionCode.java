/*
 * Integer error codes built as offsets from 1000, plus a string code, with a check that tells
 * whether an integer code is one of the four network codes.
 */
package com.calvenor.basemvvm.network;

/**
 * 异常码
 */
public class ExceptionCode {
    public static final int CODE_SERVER_UNKNOWN = 1000;
    /**
     * 数据解析异常
     */
    public static final int CODE_PARSE_ERROR = CODE_SERVER_UNKNOWN + 1;
    /**
     * 网络连接异常
     */
    public static final int CODE_CONNECT_ERROR = CODE_SERVER_UNKNOWN + 2;
    /**
     * HTTP错误码
     */
    public static final int CODE_HTTP_ERROR = CODE_SERVER_UNKNOWN + 3;
    /**
     * 升级开关暂时关闭异常码
     */
    public static final String CODE_UPGRADE_ON = "f00242";

    // 是否是网络请求异常
    public static boolean isNetworkError(int code) {
        // True only for 1000 to 1003; any other value, including -1 or a server code, returns
        // false.
        return code == ExceptionCode.CODE_SERVER_UNKNOWN || code == ExceptionCode.CODE_PARSE_ERROR ||
                code == ExceptionCode.CODE_CONNECT_ERROR || code == ExceptionCode.CODE_HTTP_ERROR;
    }
}
