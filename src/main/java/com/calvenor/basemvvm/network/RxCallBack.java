/*
 * Adapts a Reactive Streams subscription of Result<T> responses into two callbacks that subclasses
 * implement: success with the payload, or fail with a code and a message. onSubscribe requests
 * without limit and registers the subscription with the shared CompositeDisposable, so its owner
 * can cancel it. onNext sends unsuccessful results either to six-character business-code handling
 * or straight to fail. onError turns transport and parsing exceptions into codes and messages.
 * Toasts are shown unless a subclass overrides showErrMessageAlone to return true, but fail is
 * still called on every error path.
 */
package com.calvenor.basemvvm.network;

import android.app.Dialog;
import android.net.ParseException;
import android.text.TextUtils;
import android.util.Log;

import com.calvenor.basemvvm.bus.event.LogoutEvent;
import com.calvenor.basemvvm.utils.ActivitiesHelper;
import com.calvenor.basemvvm.utils.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.HttpException;

public abstract class RxCallBack<T> implements Subscriber<Result<T>> {
    /**
     * Optional; when null, subscriptions are not tracked and cannot be cancelled through it.
     */
    private CompositeDisposable compositeDisposable;

    public RxCallBack(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Asking for Long.MAX_VALUE turns off backpressure, so upstream may emit every item
        // without waiting for further requests.
        s.request(Long.MAX_VALUE);  //无限请求
        // Wrapping the Subscription as a Disposable means that disposing the composite cancels
        // this subscription.
        if (compositeDisposable != null) {
            //  添加到集合里表示订阅
            compositeDisposable.add(Disposables.fromSubscription(s));
        }
    }

    @Override
    public void onNext(Result<T> baseResult) {
        if (baseResult != null) {
            // A non-success result with a non-zero code and a six-character error_code goes to
            // processBusinessError; anything else, including a six-character error_code with code
            // 0, goes straight to fail with code and msg.
            if (baseResult.isSuccess()) {
                success(baseResult.getData());
            } else {
                //  后台返回六位错误代码时按业务错误处理
                if (baseResult.getCode() != 0 &&
                        baseResult.getError_code() != null && baseResult.getError_code().length() == 6) {
                    processBusinessError(baseResult.getError_code(), baseResult.getMessage());
                } else {
                    showErrMessageAlone();
                    fail(baseResult.code, baseResult.getMsg());
                }
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        processNetError(t);
        t.printStackTrace();
    }

    /**
     * The display style comes from the last character of the six-character code, and the numeric
     * code comes from reading the whole string as hexadecimal. For "A00012" the level digit is 2,
     * giving TOAST, and errorCodeInt is 0xA00012 = 10485778. Digit 1 gives POPUP, other digits
     * give IGNORE, and a non-digit keeps the TOAST default. A code that is not valid hex leaves
     * errorCodeInt at 0.
     */
    private void processBusinessError(String errorCode, String msg) {
        if (errorCode != null) {
            if (errorCode.equals(ExceptionCode.CODE_UPGRADE_ON)) {

            }
        }
        String levelStr;
        int errorCodeInt = 0;
        ErrorShowType showType = ErrorShowType.TOAST;
        if (errorCode != null && errorCode.length() == 6) {
            levelStr = errorCode.substring(5, 6);
            try {
                errorCodeInt = Integer.parseInt(errorCode, 16);
            } catch (NumberFormatException e) {
            }
            if (TextUtils.isDigitsOnly(levelStr)) {
                int level = Integer.parseInt(levelStr);
                if (level == 1) {
                    showType = ErrorShowType.POPUP;
                } else if (level == 2) {
                    showType = ErrorShowType.TOAST;
                } else {
                    showType = ErrorShowType.IGNORE;
                }
            }
        }
        // Only TOAST shows anything here, and only when the subclass has not taken over error
        // display.
        if (!showErrMessageAlone()) {
            if (showType == ErrorShowType.POPUP) {

            } else if (showType == ErrorShowType.TOAST) {
                ToastUtils.showShort(msg);
            }
        }
        fail(errorCodeInt, msg);
        //  重新登录
        if (errorCode != null && errorCode.length() == 6 && Integer.toHexString(errorCodeInt).equals("f00002")) {
            // Posted after fail, and only when the hex form of the parsed code is "f00002";
            // because toHexString writes lowercase, an upper-case "F00002" also matches.
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    /**
     * Connectivity is checked first: with no network, the exception type is ignored and code 1003
     * with the default message is reported. Otherwise the exception class picks the message and
     * the code. HttpException only logs its status and keeps the defaults, and unlisted types keep
     * the default message with CODE_SERVER_UNKNOWN.
     */
    private void processNetError(Throwable t) {
        Log.e("===", t.toString());
        String descrip = "网络连接异常,请检查网络!";
        int errorCode = 1003;
        if (!NetworkUtils.isNetworkAvailable(ActivitiesHelper.getInstance().getTopActivity())) {
            if (!showErrMessageAlone()) {
                ToastUtils.showShort(descrip);
            }
            fail(errorCode, descrip);
            return;
        }
        if (t instanceof HttpException) {
            Log.e("===code===", ((HttpException) t).code() + "");
        } else if (t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof JsonIOException
                || t instanceof ParseException) {
            descrip = "数据解析异常，请联系我们客服";
            errorCode = ExceptionCode.CODE_PARSE_ERROR;
        } else if (t instanceof ConnectException) {
            descrip = "连接失败，请联系我们客服";
            errorCode = ExceptionCode.CODE_CONNECT_ERROR;
        } else if (t instanceof UnknownHostException) {
            descrip = "网络不可用";
            errorCode = ExceptionCode.CODE_CONNECT_ERROR;
        } else if (t instanceof SocketTimeoutException) {
            descrip = "请求网络超时";
            errorCode = ExceptionCode.CODE_CONNECT_ERROR;
        } else {
            errorCode = ExceptionCode.CODE_SERVER_UNKNOWN;
        }

        if (!showErrMessageAlone()) {
            ToastUtils.showShort(descrip);
        }
        fail(errorCode, descrip);
    }

    @Override
    public void onComplete() {

    }

    /**
     * 错误信息是否单独处理
     */
    public boolean showErrMessageAlone() {
        // Subclasses return true to suppress the built-in toasts; fail is called either way.
        return false;
    }

    /**
     * Called for each successful Result with its getData() value.
     */
    public abstract void success(T t);

    /**
     * errorCode is the server code, a parsed business code (0 if unparsable), or a network code
     * from processNetError.
     */
    public abstract void fail(int errorCode, String errorMsg);


    public interface OnDialogListener {
        void onClick(Dialog dialog);
    }

    private OnDialogListener dialogListener;

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
}
