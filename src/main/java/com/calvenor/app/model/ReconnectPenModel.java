/*
 * Empty view model whose constructor only hands the Application to BaseViewModel.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class ReconnectPenModel extends BaseViewModel {
    public ReconnectPenModel(Application application) {
        super(application);
    }
}
