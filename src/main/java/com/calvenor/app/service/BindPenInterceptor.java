/*
 * Adds a Bearer token from the stored login to every request of the client it is installed on.
 */
package com.calvenor.app.service;

import android.text.TextUtils;

import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 点读笔绑定请求的拦截器：加上当前登录用户的 Authorization 头
 */
class BindPenInterceptor implements Interceptor {

    BindPenInterceptor(PenGattCallback penGattCallback) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // Read on each request, so a login or logout takes effect on the next call without
        // rebuilding the client; with no user or an empty token the request goes out unchanged.
        UserInfoBean.DataBean loginEntity = UserInfoDataManager.getInstance().getDataBean();
        if (loginEntity != null && !TextUtils.isEmpty(loginEntity.getAccess_token())) {
            requestBuilder.header("Authorization", "Bearer " + loginEntity.getAccess_token());
        }
        return chain.proceed(requestBuilder.build());
    }
}
