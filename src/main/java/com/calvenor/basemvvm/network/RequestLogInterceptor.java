/*
 * OkHttp interceptor that sends the request first and then works on the response: it logs the URL,
 * request body length, headers with Authorization masked, and the full response text. A bearer
 * token returned in the response's Authorization header replaces the stored token through
 * UserInfoDataManager when it differs. Because reading the body consumes it, the response is
 * rebuilt with a new body, normalised through Gson into Result when that parses.
 */
package com.calvenor.basemvvm.network;

import android.text.TextUtils;

import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.common.log.KLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class RequestLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String Tag = "retrofit";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The URL is rebuilt without changes, so newRequest carries the same address as request.
        Request newRequest = request.newBuilder().url(
                request.url().newBuilder()
                        .build()
        ).build();

        Response proceed = chain.proceed(newRequest);

        ResponseBody responseBody = null;
        String responseBodyBody = null;
        String bodyPresentString;
        RequestBody requestBody = newRequest.body();

        KLog.e(Tag, "request-time：" + System.currentTimeMillis());
        bodyPresentString = proceed.request().url().toString();
        if (requestBody != null) {
            Buffer requestbuffer = new Buffer();
            requestBody.writeTo(requestbuffer);
            // Only the length is logged: the body can carry a password or an SMS code.
            bodyPresentString += " body length " + requestbuffer.readString(UTF8).length();
        }
        String head = proceed.headers().get("Authorization");
        if(!TextUtils.isEmpty(head)){
            UserInfoBean.DataBean dataBean = UserInfoDataManager.getInstance().getDataBean();
            // 去掉 "Bearer " 前缀
            String token = head.substring(7);
            //比较一下token的值，判断是否需要更新本地的token
            if (dataBean != null && !TextUtils.equals(dataBean.getAccess_token(), token)) {
                dataBean.setAccess_token(token);
                UserInfoDataManager.getInstance().pushObjectToShare(dataBean, SPConstantsManager.USER_INFO_DATA);
            }
        }

        KLog.e(Tag, bodyPresentString);
        //需要重新封装Response,不然responseBody会close且无法重新赋值
        responseBody = proceed.body();

        if (responseBody == null) {
            responseBodyBody = "null";
        } else {
            // string() drains the source, so the text kept here is the only copy of the body left.
            responseBodyBody = responseBody.string();
        }

        KLog.e(Tag, "response-time：" + System.currentTimeMillis());
        KLog.e(Tag, headersForLog(proceed.headers()));
        KLog.e(Tag, responseBodyBody);

        if (!TextUtils.isEmpty(responseBodyBody)) {
            TypeToken<Result> token = new TypeToken<Result>() {
            };
            try {
                // Gson keeps only the fields Result declares, so keys outside it are dropped from
                // what callers receive.
                Result result = new Gson().fromJson(responseBodyBody, token.getType());
                String text = new Gson().toJson(result);
                return proceed.newBuilder().body(ResponseBody.create(responseBody.contentType(), text.getBytes())).build();
            } catch (Exception e) {
            }
        }

        // A missing body reaches callers as the four-character text null typed application/json.
        return proceed.newBuilder().body(ResponseBody.create((responseBody == null ? MediaType.parse("application/json") : responseBody.contentType()), responseBodyBody.getBytes())).build();

    }

    private static String headersForLog(Headers headers) {
        // Masks only the value of Authorization, matched in any letter case, and prints one name:
        // value pair per line.
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = headers.size(); i < size; i++) {
            String name = headers.name(i);
            sb.append(name).append(": ")
                    .append("Authorization".equalsIgnoreCase(name) ? "***" : headers.value(i))
                    .append('\n');
        }
        return sb.toString();
    }

}
