/*
 * Retrofit delivers one pen-binding reply to this callback. code is the pen code the request was
 * sent with, and it is what gets stored under RECENT_PEN_CODE on success, so it must match that
 * request.
 */
package com.calvenor.app.service;

import android.util.Log;

import com.calvenor.app.bean.BindPenResult;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 点读笔绑定结果：成功（resultCode 为 "0"）时保存为最近的笔码，否则提示错误信息
 */
class BindPenCallback implements Callback<BindPenResult> {
    private final PenGattCallback penGattCallback;
    private final String code;

    BindPenCallback(PenGattCallback penGattCallback, String code) {
        this.penGattCallback = penGattCallback;
        this.code = code;
    }

    @Override
    public void onResponse(Call<BindPenResult> call, Response<BindPenResult> response) {
        BindPenResult result = response.body();
        // Comparing as "0".equals(...) lets a null resultCode fall to the error branch instead of
        // throwing.
        if (result != null && "0".equals(result.resultCode)) {
            Log.e(BluetoothLeService.TAG, "bindPen : " + result.bindResult);
            SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, code);
        } else {
            // A body that is missing (an HTTP error) shows the HTTP message instead.
            ToastUtils.showShort(result != null ? result.errorMsg : response.message());
        }
    }

    @Override
    public void onFailure(Call<BindPenResult> call, Throwable t) {
        t.printStackTrace();
        // Reached on network failures and on errors decoding the body, but not on HTTP error
        // statuses, which go to onResponse.
        ToastUtils.showShort("点读笔绑定失败，请检查网络");
    }
}
