/*
 * Carries parsed vendor configuration as plain fields with getters only, so every value comes from
 * the JSON by reflection. Each of the three nested beans pairs a numeric type with a list: integer
 * bounds for function codes, and file names for the two sound groups.
 */
package com.calvenor.app.bean;

import java.util.List;

/**
 * Vendor config read with Gson from the vendor cache or the bundled asset. Field names are the
 * JSON keys.
 */
public class ConfigInfoBean {

    /**
     * Because the names must equal the JSON keys, renaming a field, even to camel case, stops Gson
     * from filling it.
     */
    private String name;
    private String version;
    private String book_conf_path;
    private String book_zip_path;
    /**
     * A key missing from the JSON leaves its field null, not an empty list, so callers must check
     * before iterating.
     */
    private List<FunctionCodesBean> function_codes;
    private List<BookCommAudioCodesBean> book_comm_audio_codes;
    private List<GameCommAudioCodesBean> game_comm_audio_codes;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getBook_conf_path() {
        return book_conf_path;
    }

    public String getBook_zip_path() {
        return book_zip_path;
    }

    public List<FunctionCodesBean> getFunction_codes() {
        return function_codes;
    }

    public List<BookCommAudioCodesBean> getBook_comm_audio_codes() {
        return book_comm_audio_codes;
    }

    public List<GameCommAudioCodesBean> getGame_comm_audio_codes() {
        return game_comm_audio_codes;
    }

    /**
     * A function type and its code range: value is [first, last].
     */
    public static class FunctionCodesBean {
        private int type;
        /**
         * With both ends included, [100, 199] covers 100 codes.
         */
        private List<Integer> value;

        public int getType() {
            return type;
        }

        public List<Integer> getValue() {
            return value;
        }
    }

    /**
     * A common book sound type and its file names.
     */
    public static class BookCommAudioCodesBean {
        private int type;
        private List<String> value;

        public int getType() {
            return type;
        }

        public List<String> getValue() {
            return value;
        }
    }

    /**
     * A common game sound type and its file names.
     */
    public static class GameCommAudioCodesBean {
        private int type;
        private List<String> value;

        public int getType() {
            return type;
        }

        public List<String> getValue() {
            return value;
        }
    }
}
