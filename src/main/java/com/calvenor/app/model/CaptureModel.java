/*
 * Empty view model; its constructor only passes the Application to BaseViewModel.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class CaptureModel extends BaseViewModel {
    public CaptureModel(Application application) {
        super(application);
    }

}
