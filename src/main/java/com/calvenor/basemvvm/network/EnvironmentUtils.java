/*
 * Selects the server environment by an index stored in SPUtils under CURRENT_ENVIRONMENT_INDEX,
 * defaulting to 0. switchEnvironment saves the index, points NetWorkClientManager.bserUrl at the
 * matching host and calls clearHttpStore; the getters look the same index up in the host, H5 and
 * Accept arrays.
 */
package com.calvenor.basemvvm.network;

import com.blankj.utilcode.util.SPUtils;

/**
 * 网络环境切换工具类
 */
public class EnvironmentUtils {

    /**
     * 当前环境下标，key
     */
    public static String CURRENT_ENVIRONMENT_INDEX = "CURRENT_ENVIRONMENT_INDEX";

    static String VERSIONNUMBER = "v3/";

    public static final String ENVIRONMENTS_NAME[] = {"正式", "dev01", "dev02", "dev03", "dev04", "dev09","15F","预发布"};

    public static String[] HOSTS2 = {"https://api.service-one.example/", "http://api.test.service-one.example/"};
    public static String[] H5_URLS = {"https://webview.service-one.example/", "http://h5.test.service-one.example/child/webview/test/"};
    public static String[] HEAD_ACCEPTS = {"application/vnd.apppen.v1+json", "application/prs.apppen.v1+json", "application/prs.apppen.v1+json", "application/prs.apppen.v1+json"};

    /**
     * 切换环境
     *
     * @param index
     */
    public static void switchEnvironment(int index) {
        // Only the environments that have a host can be chosen; any other index keeps the current one.
        if (index < 0 || index >= HOSTS2.length) {
            // HOSTS2 has two entries, so only 0 and 1 are ever saved; index 5, for example,
            // returns here with nothing changed, which keeps the getters inside H5_URLS and
            // HEAD_ACCEPTS, both at least that long.
            return;
        }
        //当前环境的下标存入SharedPreferences
        SPUtils.getInstance().put(CURRENT_ENVIRONMENT_INDEX, index);
        //切换url
        NetWorkClientManager.bserUrl = HOSTS2[index];

        NetWorkClientManager.clearHttpStore();

    }

    /**
     * 获取当前环境下标
     *
     * @return
     */
    public static int getCurrentEnvironmentIndex() {
        // With nothing saved yet this is 0, the first entry of each array.
        return SPUtils.getInstance().getInt(CURRENT_ENVIRONMENT_INDEX, 0);
    }

    /**
     * 获取当前的h5请求地址
     * @return
     */
    public static String getCurrentH5Url(){
        return H5_URLS[getCurrentEnvironmentIndex()];
    }

    /**
     * 获取当前的接口请求构建地址  （接口请求使用）
     * @return
     */
    public static String getCurrentHost2(){
        return HOSTS2[getCurrentEnvironmentIndex()];
    }
    /**
     * 获取当前的接口请求构建请求头  （接口请求使用）
     * @return
     */
    public static String getCurrentHeadAccept(){
        return HEAD_ACCEPTS[getCurrentEnvironmentIndex()];
    }
}
