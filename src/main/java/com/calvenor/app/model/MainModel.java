/*
 * Adds no state or behaviour; it only forwards the Application to BaseViewModel.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class MainModel extends BaseViewModel {
    public MainModel(Application application) {
        super(application);
    }

}
