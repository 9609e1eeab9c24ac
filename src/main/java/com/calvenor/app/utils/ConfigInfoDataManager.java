/*
 * Process-wide singleton that caches parsed JSON configuration. Config beans are kept per file
 * name and loaded first from the vendor cache directory, otherwise from assets. Book info is held
 * as a single entry, reloaded whenever a different book code is requested. Both caches are plain
 * fields without locking, and setBooksInfoBean can replace the book entry directly.
 */
package com.calvenor.app.utils;

import android.content.Context;

import com.calvenor.app.bean.BooksInfoBean;
import com.calvenor.app.bean.ConfigInfoBean;
import com.calvenor.basemvvm.utils.FileTool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 书本信息管理
 */

public class ConfigInfoDataManager {

    /**
     * Book code of the cached booksInfoBean; it only has meaning once booksInfoBean is non-null.
     */
    private int currentBookCode = 0;

    private Map<String, ConfigInfoBean> configInfoBeanMap = new HashMap<>();

    //当前书本信息缓存
    BooksInfoBean booksInfoBean = null;

    private Gson gson;

    private ConfigInfoDataManager() {
        gson = new Gson();
    }

    public static ConfigInfoDataManager getInstance() {
        return Instance.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM does this once,
     * so exactly one manager is built.
     */
    private static class Instance {
        private static ConfigInfoDataManager instance = new ConfigInfoDataManager();
    }


    /**
     * 获取读取config数据对象，从缓存或者机器本地获取
     *
     * @param context
     * @param fileName
     * @return
     */
    public ConfigInfoBean getConfigInfoBean(Context context, String fileName) {
        ConfigInfoBean configInfoBean = configInfoBeanMap.get(fileName);
        if (configInfoBean == null) {
            //读取缓存目录中的配置文件
            String configFilePath = FileTool.getCachePathForVendor(context) + "/" + fileName;
            String json = FileTool.read(configFilePath);
            configInfoBean = gson.fromJson(json, ConfigInfoBean.class);
            // When the cache read yields null or empty text, Gson returns null, and that null is
            // what triggers the assets fallback.
            if (configInfoBean == null){
                //缓存不存在，则读取assets文件中的配置文件（读取的是安装包的版本）
               configInfoBean = getConfigInfoBeanAssets(context,fileName);
            }
            // A null result is stored too, but get returns null for it, so the next call tries
            // both sources again.
            configInfoBeanMap.put(fileName, configInfoBean);
        }
        return configInfoBean;
    }


    /**
     * 读取assets本地的配置文件
     *
     * @param context
     * @param fileName
     * @return
     */
    private ConfigInfoBean getConfigInfoBeanAssets(Context context, String fileName) {
        String originalFundData = FileTool.getOriginalFundData(context,fileName);
        ConfigInfoBean configInfoBean = gson.fromJson(originalFundData, ConfigInfoBean.class);
        return configInfoBean;
    }


    /**
     * 获取书本信息对象，书本编号变化时重新读取
     *
     * @param context
     * @param bookCode
     * @return
     */
    BooksInfoBean getBooksInfoBean(Context context, int bookCode) {
        // Single-entry cache. For example, calls with 5, 5, 7 read 5.json, reuse it, then read
        // 7.json. A null parse result makes the next call reread regardless of the code.
        if (booksInfoBean == null) {
            currentBookCode = bookCode;
            String configFilePath = FileTool.getCachePathForVendor(context) + "/" + bookCode + ".json";
            String json = FileTool.read(configFilePath);
            booksInfoBean = gson.fromJson(json, BooksInfoBean.class);
        } else {
            if (bookCode != currentBookCode) {
                String configFilePath = FileTool.getCachePathForVendor(context) + "/" + bookCode + ".json";
                String json = FileTool.read(configFilePath);
                booksInfoBean = gson.fromJson(json, BooksInfoBean.class);
                currentBookCode = bookCode;
            }
        }
        return booksInfoBean;
    }

    /**
     * 设置书本信息
     */
    void setBooksInfoBean(BooksInfoBean booksInfoBean) {
        // currentBookCode is left as it was, so the bean set here is returned for later requests
        // with that code.
        this.booksInfoBean = booksInfoBean;
    }


}
