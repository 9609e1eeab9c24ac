package com.calvenor.app.login.model;

import android.app.Application;

import androidx.annotation.NonNull;

import me.goldze.mvvmhabit.base.BaseViewModel;

/**
 * This is an empty view model; it only passes the application to BaseViewModel.
 */
public class LoginModel extends BaseViewModel {
    public LoginModel(@NonNull Application application) {
        super(application);
    }
}
