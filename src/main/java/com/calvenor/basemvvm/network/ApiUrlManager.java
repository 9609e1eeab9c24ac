package com.calvenor.basemvvm.network;

/**
 * Api相关的URL管理
 */

public class ApiUrlManager {

    /**
     * 获取厂商配置接口
     */
    public static final String MANUFACTURER_CONFIG_INTERFACE = "http://cdn.test.service-one.example/child/picture-books/confs/suppliers/";
    /**
     * 获取绘本配置接口
     */
    public static final String PICTURE_BOOK_CONFIG = "http://cdn.service-one.example/child/picture-books/confs/books/";
    /**
     * mp3 zip包下载域名
     */
    public static final String PICTURE_BOOK_MP3 = "https://cdn.service-one.example/child/picture-books/resources/";
    /**
     * zip包下载
     */
    public static final String PICTURE_BOOK_ZIP = "https://cdn.service-one.example/child/picture-books/resources/";
    /**
     * 点读笔绑定接口，可改为其他地址（如本地服务）
     */
    public static String BIND_PEN_BASE_URL = "https://service.example/api/";
}
