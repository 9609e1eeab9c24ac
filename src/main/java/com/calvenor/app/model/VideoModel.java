/*
 * Empty view model; the constructor just forwards the Application to BaseViewModel.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class VideoModel extends BaseViewModel {
    public VideoModel(Application application) {
        super(application);
    }

}
