package com.calvenor.app.model;

import android.app.Application;

import me.goldze.mvvmhabit.base.BaseViewModel;

public class MainModel extends BaseViewModel {
    public MainModel(Application application) {
        super(application);
    }

}
