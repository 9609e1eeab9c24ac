package com.calvenor.app.model;

import android.app.Application;

import me.goldze.mvvmhabit.base.BaseViewModel;

public class CaptureModel extends BaseViewModel {
    public CaptureModel(Application application) {
        super(application);
    }

}
