/*
 * Groups static file and preference helpers. They build a cache directory path from the vendor
 * config name kept in SPUtils, read whole files or assets into UTF-8 strings, count numeric
 * subdirectories, and keep a book-id to value map in the "config" SharedPreferences under
 * BOOKS_AUDIO_CACHE. That map is stored as a JSON array holding one object. updateAudioPlayTime
 * and deleteAudioPlayBooks load it with getHashMapData, change one key and write the whole map
 * back with putHashMapData, and sortHashMap reads the same map to order it.
 */
package com.calvenor.basemvvm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.calvenor.basemvvm.utils.SPConstantsManager.BOOKS_AUDIO_CACHE;
import static com.calvenor.basemvvm.utils.SPConstantsManager.DEFAULT_VENDOR_CONFIG_NAME;
import static com.calvenor.basemvvm.utils.SPConstantsManager.MANUFACTURER_CONFIG_INFO;

public class FileTool {

    // 自动识别路径
    public static File getCacheFileForVendor(Context context) {
        return new File(getCachePathForVendor(context));
    }

    /**
     * The stored name must contain ".json": everything from its last occurrence is cut off, so
     * "abc.json" becomes folder "abc", and a name without it makes substring throw
     * StringIndexOutOfBoundsException. External app storage is used when it is mounted or not
     * removable, giving <externalFilesDir>/download/book/abc; otherwise the path is
     * <filesDir>/book/abc.
     */
    public static String getCachePathForVendor(Context context){
        String vendor = SPUtils.getInstance().getString(MANUFACTURER_CONFIG_INFO,DEFAULT_VENDOR_CONFIG_NAME);
        Log.e("vendor",vendor);
        String sffix = vendor.substring(0,vendor.lastIndexOf(".json"));
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getAbsolutePath() + "/download/book/" + sffix;
        } else {
            cachePath = context.getFilesDir().getAbsolutePath() + "/book/"+ sffix;
        }
        return cachePath;
    }

    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; any exception prints the
     * trace, closes the stream if it was opened and returns null.
     */
    public static String read(String fileName) {
        File file = null;
        FileInputStream inputStream = null;
        try {
            file = new File(fileName);
            inputStream = new FileInputStream(file);

            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true as soon as a 31st subdirectory with an all-digit name is seen, so exactly 30
     * gives false; plain files are not counted.
     */
    public static boolean flieNubmer (String dirtry){

        List<File> fileList = FileUtils.listFilesInDir(dirtry);
        int number=0;
        for (int i = 0; i < fileList.size(); i++) {
            if(fileList.get(i).isDirectory()&& isNumeric(fileList.get(i).getName())){
                Log.e("文件夹名字：",fileList.get(i).getName());
                number=number+1;
                if(number>30){
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * The pattern allows zero digits, so an empty string also counts as numeric.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ) {
            return false;
        }
        return true;
    }

    /**
     * description: 保存书籍对应的时间
     */
    public static void updateAudioPlayTime(Context mContext,String bookId,String id) {
        //       获取点读笔连接书籍
        Map books = getHashMapData(mContext,BOOKS_AUDIO_CACHE);
        // Either branch stores id under bookId, replacing any earlier value, and rewrites the
        // whole map to preferences.
        if(!(books == null)){
            if (books.containsKey(bookId)) {
                //          存在的话就 修改值
                books.put(bookId,id);
                //          序列化
                putHashMapData(mContext,BOOKS_AUDIO_CACHE,books);
            } else {
                //       不存在就 新增值
                books.put(bookId,id);
                //          序列化
                putHashMapData(mContext,BOOKS_AUDIO_CACHE,books);
            }
        } else {
            //          第一次没有就新建
            Map map = new HashMap();
            map.put(bookId,id);
            //          序列化
            putHashMapData(mContext,BOOKS_AUDIO_CACHE,map);
        }
    }

    /**
     * description: 删除点读笔中的对应id
     */
    public static void deleteAudioPlayBooks(Context mContext,String bookId) {
        Map books = getHashMapData(mContext,BOOKS_AUDIO_CACHE);
        if(!(books == null)){
            books.remove(bookId);//使用remove方法，通过对应的key值便可以将map中对应的map键值对删除
            Log.e("移除：",bookId);

        }
        // The map is written back even when bookId was absent, which leaves the stored content
        // unchanged.
        putHashMapData(mContext,BOOKS_AUDIO_CACHE,books);
    }


    /**
     * description: 把 传进来参数序列化
     */
    private static void putHashMapData(Context mContext, String tag, Map<String,String> datas) {
        // All entries go into one JSONObject wrapped in an array, so {"7":"x"} is saved as
        // [{"7":"x"}]. An entry whose put throws is skipped. apply() writes asynchronously, and an
        // exception before putString leaves the stored value as it was.
        try {
            JSONArray array = new JSONArray();
            Iterator ir = datas.entrySet().iterator();
            JSONObject object = new JSONObject();
            Map.Entry entry;
            while (ir.hasNext()) {
                entry = (Map.Entry) ir.next();
                try {
                    object.put((String) entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                }
            }
            array.put(object);
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            Log.e("保存的map数据：",array.toString());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(tag, array.toString());
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * description: 把 传进来的参数从SP里面取出来反序列化
     */
    public static Map<String,String> getHashMapData(Context mContext,String tag) {
        Map<String,String> datas = new HashMap<>();
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        String result = sp.getString(tag, "");
        // Every object in the array is merged, with later keys overwriting earlier ones, and
        // values are read as strings. A JSONException ends parsing and returns the entries
        // collected so far, possibly none, so the result is never null.
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        datas.put(name, value);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return datas;
    }

    /**
     * description: 按照值降序
     */
    public static List<Map.Entry<String, String>> sortHashMap (Context context){
        // Values are compared as strings, not numbers, in descending order: values "10", "9" and
        // "2" come out as "9", "2", "10". Any exception returns null.
        try {
            Map<String, String> paramMap = FileTool.getHashMapData(context,BOOKS_AUDIO_CACHE);
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(paramMap.entrySet());

            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    // 降序
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            return list;
        }catch (Exception e){
            return null;
        }
    }

    public static String getOriginalFundData(Context context,String fundDataJsonName) {
        try {
            // Returns the full text of the named asset, or null when it cannot be opened or read
            // or when it is empty.
            InputStream is = context.getAssets().open(fundDataJsonName);
            String json = convertStreamToString(is);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String convertStreamToString(InputStream is) {
        String streamValue = null;
        try {
            // The \\A delimiter matches only the start of input, so the first token is the whole
            // stream.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            streamValue = s.hasNext() ? s.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return streamValue;
    }

}
