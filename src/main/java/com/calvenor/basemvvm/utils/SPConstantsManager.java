/*
 * Holds string keys and default values used for preferences and vendor configuration.
 */
package com.calvenor.basemvvm.utils;

public class SPConstantsManager {
    public static final String MANUFACTURER_NAME = "SHUOCHENG";
    public static final String VERSION_NAME = "-V2";
    public static final String VERSION_NAME2 = "V2";
    public static final String BOOKS_AUDIO_CACHE = "books_audio_cache";
    public static String PRIVACY_DIALOG_AGREE = "PRIVACY_DIALOG_AGREE";
    public static String RECENT_PEN_CODE = "recent_pen_code";
    public static String SHOW_PEN_OPEN = "show_pen_open";
    public static String MANUFACTURER_CONFIG_JSON = "manufacturer_congig_json";
    public static String USER_INFO_JSON = "user_info_json";
    public static String USER_INFO_DATA = "user_info_data";

    /**
     * Joins MANUFACTURER_NAME, VERSION_NAME and ".json". FileTool falls back to it when no vendor
     * name is stored under MANUFACTURER_CONFIG_INFO, then strips ".json" to name the cache folder.
     */
    public static final String DEFAULT_VENDOR_CONFIG_NAME = MANUFACTURER_NAME + VERSION_NAME + ".json";
    public static final String MANUFACTURER_CONFIG_INFO = "manufacturer_config_name";



}
