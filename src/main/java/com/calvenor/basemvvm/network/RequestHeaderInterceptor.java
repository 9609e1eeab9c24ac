/*
 * OkHttp interceptor that decorates every outgoing request with client, channel, Accept and JSON
 * content-type headers plus the stored bearer token, logs the method, URL and body length, then
 * passes the rebuilt request down the chain. The Accept value follows the environment index from
 * EnvironmentUtils, and the token comes from the cached DataBean in UserInfoDataManager.
 */
package com.calvenor.basemvvm.network;

import android.text.TextUtils;
import android.util.Log;

import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Retrofit拦截器
 */

public class RequestHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String method = originalRequest.method();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        requestBuilder.addHeader("User-Agent", "Client-Android");
        requestBuilder.addHeader("channel", "android");
        Log.e("Accept", EnvironmentUtils.getCurrentHeadAccept());
        requestBuilder.addHeader("Accept", EnvironmentUtils.getCurrentHeadAccept());
        // header replaces any Content-Type already set, while addHeader above appends, so a
        // caller-supplied Accept or User-Agent would be sent alongside these.
        requestBuilder.header("Content-Type", "application/json");

        //添加token
        UserInfoBean.DataBean loginEntity = UserInfoDataManager.getInstance().getDataBean();
        //只有这个request的header没有Authorization时才加上当前账户的access_token
        if (TextUtils.isEmpty(originalRequest.header("Authorization")) && null != loginEntity && !TextUtils.isEmpty(loginEntity.getAccess_token())) {
            requestBuilder.addHeader("Authorization", "Bearer " + loginEntity.getAccess_token());
        }

        Request build = requestBuilder.build();
        // Not build.toString(): its tags hold Retrofit's call arguments, such as an SMS code.
        Log.e("request", method + ' ' + build.url());

        RequestBody requestBody = build.body();
        String headString = method + ' ' + build.url();
        Log.e("header", headString);

        if (requestBody != null) {
            //请求体不为空时打印
            Buffer requestbuffer = new Buffer();
            // The body is copied into a local buffer only to measure it; the request is still sent
            // with its own RequestBody.
            requestBody.writeTo(requestbuffer);
            MediaType contentType = requestBody.contentType();
            Charset charset = contentType == null ? null : contentType.charset();
            // Without a content type or a charset parameter, the body is read as UTF-8.
            if (charset == null) {
                charset = Charset.forName("utf-8");
            }
            String bodyString = requestbuffer.readString(charset);
            // Only the length is logged: the body can carry a password or an SMS code.
            Log.e("headervvv", headString + " body length " + bodyString.length());
        }
        return chain.proceed(build);
    }
}
