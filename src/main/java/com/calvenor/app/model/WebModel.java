/*
 * Adds nothing beyond BaseViewModel; the constructor only passes the Application on.
 */
package com.calvenor.app.model;

import android.app.Application;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

public class WebModel extends BaseViewModel {
    public WebModel(Application application) {
        super(application);
    }

}
