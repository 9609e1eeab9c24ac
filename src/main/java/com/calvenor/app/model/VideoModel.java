package com.calvenor.app.model;

import android.app.Application;

import me.goldze.mvvmhabit.base.BaseViewModel;

public class VideoModel extends BaseViewModel {
    public VideoModel(Application application) {
        super(application);
    }

}
