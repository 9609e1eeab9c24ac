/*
 * Supplies Retrofit service proxies from one lazily built Retrofit that reads bserUrl only when it
 * is built. After bserUrl changes, clearHttpStore must run so that the next create builds against
 * the new address. Proxies made earlier keep the old address.
 */
package com.calvenor.basemvvm.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端管理
 */
public class NetWorkClientManager {

    /**
     * 接口请求地址，切换环境时由 EnvironmentUtils 改写
     */
    public static String bserUrl = EnvironmentUtils.getCurrentHost2();

    private static NetWorkClientManager instance;

    private static Retrofit retrofit;

    private NetWorkClientManager() {
    }

    public static NetWorkClientManager getInstance() {
        if (instance == null) {
            synchronized (NetWorkClientManager.class) {
                if (instance == null) {
                    instance = new NetWorkClientManager();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // Application interceptors run in the order added, so the header interceptor's changes
            // are already in place when the log interceptor sees the request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestHeaderInterceptor())
                    .addInterceptor(new RequestLogInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(bserUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * 清除已创建的请求客户端，下次请求使用新的 bserUrl
     */
    public static synchronized void clearHttpStore() {
        retrofit = null;
    }
}
