/*
 * Keeps the logged-in user's DataBean in memory and persists it to the default SharedPreferences
 * as Java-serialized bytes encoded in Base64. getDataBean loads it lazily through
 * getObjectFromShare, pushObjectToShare updates both the cache and the stored string, and logout
 * clears both by pushing null. The request interceptors read the token from here and write a
 * refreshed one back.
 */
package com.calvenor.basemvvm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserInfoDataManager {

    private static UserInfoDataManager instance;
    private UserInfoBean.DataBean dataBean = null;
    /**
     * Taken from the application, so the manager holds no activity context.
     */
    private Context mContext = Utils.getApp();

    private UserInfoDataManager() {
    }

    /**
     * desc : 单例模式，双重检验锁
     *
     * @return
     */
    public static UserInfoDataManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoDataManager.class) {
                if (instance == null) {
                    instance = new UserInfoDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取账号信息
     *
     * @return
     */
    public UserInfoBean.DataBean getDataBean() {

        // An empty or unreadable stored value leaves the cache null, so the next call reads
        // SharedPreferences again.
        if (dataBean == null) {
            dataBean = (UserInfoBean.DataBean) getObjectFromShare(SPConstantsManager.USER_INFO_DATA);
        }
        return dataBean;
    }

    /**
     * 将obj转变成Base64字符串然后存到SharedPreferences
     *
     * @param obj
     * @param key
     */
    public void pushObjectToShare(Object obj, String key) {

        // The cache is set before anything is written, and an object that is not a DataBean fails
        // this cast before the store changes; null passes the cast and clears the cache.
        dataBean = (UserInfoBean.DataBean) obj;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        //若保存值为null  则删除原SP保存的结果
        if (obj == null) {
            settings.edit().remove(key).apply();
            return;
        }
        String objectBase64 = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT inserts line breaks, which the matching DEFAULT decode in
        // getObjectFromShare accepts.
        objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, objectBase64);
        editor.apply();
    }

    /**
     * 取得对象
     *
     * @param key
     * @return
     */
    public Object getObjectFromShare(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        Object obj = null;
        try {
            String objectBase64 = settings.getString(key, "");
            // A missing key yields the empty default, treated as no saved object.
            if ("".equals(objectBase64)) {
                return null;
            }

            byte[] base64Bytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            obj = ois.readObject();

            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;

    }

    public void logout() {

        pushObjectToShare(null,SPConstantsManager.USER_INFO_DATA);

    }

}
