package com.calvenor.app.model;

import android.app.Application;

import me.goldze.mvvmhabit.base.BaseViewModel;

public class WebModel extends BaseViewModel {
    public WebModel(Application application) {
        super(application);
    }

}
