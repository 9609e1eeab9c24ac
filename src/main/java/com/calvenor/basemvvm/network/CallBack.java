/*
 * Adapts Retrofit callbacks for Result-wrapped responses to two abstract hooks: success gets the
 * data of a successful Result, and fail gets a code with a message. A body the server marked
 * unsuccessful goes to fail with its own code, while a missing body and every transport error go
 * through onFailure with code -1 and a message chosen by getErrorString. The three-argument fail
 * is an empty hook subclasses may override to learn whether the call was canceled.
 */
package com.calvenor.basemvvm.network;

import android.util.Log;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class CallBack<T> implements Callback<Result<T>> {

    private static final String TAG = "CallBack";
    //网络出错
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    //内部错误
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        Result<T> result = response.body();
        if (result != null) {
            if (result.isSuccess()) {
                success(result.data);
            } else {
                fail(result.code, result.errorMsg());
            }
        } else {
            // An HTTP error status leaves no parsed body; it fails like an HttpException.
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        // The same message reaches both fail overloads, first the required one and then the
        // optional one with the cancel flag.
        fail(-1, getErrorString(t));
        t.printStackTrace();
        fail(-1, getErrorString(t), call.isCanceled());
    }

    private String getErrorString(Throwable t) {
        Log.e("===", t.toString());
        // The default text stays for HttpException and for java.net exceptions not matched
        // earlier, such as an unknown host; SocketTimeoutException and ConnectException are
        // checked first because their names also start with java.net, while javax.net.ssl names do
        // not, so SSLHandshakeException still reaches its own branch.
        String message = "网络连接异常,请检查网络!";
        if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            int code = httpException.code();
            Log.e("===code===", code + "");
        } else if (t instanceof SocketTimeoutException) {
            message = "请求超时,请稍候再重试此操作!";
        } else if (t instanceof JsonParseException || t instanceof JSONException) {
            message = "数据解析异常，请联系我们客服";
        } else if (t instanceof ConnectException) {
            message = "连接失败，请联系我们客服";
        } else if (t.toString().startsWith("java.net")) {
            // java.net 异常保持默认提示
        } else if (t instanceof javax.net.ssl.SSLHandshakeException) {
            message = "证书验证失败，请联系我们客服";
        } else {
            message = "服务器异常，请联系我们客服";
        }

        return message;
    }


    public abstract void success(T baseData);

    public abstract void fail(int code, String errorMsg);

    public void fail(int code, String errorMsg, boolean isCanceled){};
}
