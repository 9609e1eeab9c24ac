/*
 * A stateless view model whose constructor only hands the Application to BaseViewModel.
 */
package com.calvenor.app.login.model;

import android.app.Application;

import androidx.annotation.NonNull;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class WeChatLoginModel extends BaseViewModel {
    public WeChatLoginModel(@NonNull Application application) {
        super(application);
    }
}
