/*
 * Holds the shared Flowable transformer for thread switching, applied with compose before
 * subscribe, as in WXEntryActivity.
 */
package com.calvenor.basemvvm.network;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * 统一线程处理：io 线程请求，主线程回调
     */
    public static <T> FlowableTransformer<T, T> rxSchedulerHelper() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
