/*
 * Holds one url with no setter; only deserialization fills it.
 */
package com.calvenor.app.bean;

/**
 * 拍照识别绘本的返回数据，url 为空表示没有匹配的绘本
 */
public class ImageSearchResult {

    private String url;

    public String getUrl() {
        return url;
    }
}
