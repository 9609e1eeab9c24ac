/*
 * Holds no fields or logic of its own; construction simply passes the Application upward.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

/**
 * 扫描引导界面的ViewModel
 */

public class ScanGuideModel extends BaseViewModel {

    public ScanGuideModel(Application application) {
        super(application);
    }


}
