package com.calvenor.basemvvm.network;

/**
 * 统一错误显示方式
 */
public enum ErrorShowType {
    /**
     * 完全忽略异常
     */
    IGNORE,
    /**
     * 显示在Dialog上
     */
    POPUP,
    /**
     * Toast显示
     */
    TOAST;
}
