/*
 * Supplies one shared factory whose create builds a WeChatLoginModel from the Application passed
 * on the first getInstance call; later Application arguments are ignored.
 */
package com.calvenor.app.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.calvenor.app.login.model.WeChatLoginModel;

public class WeChatLoginModelFactory extends ViewModelProviders.DefaultFactory {

    private volatile static WeChatLoginModelFactory INSTANCE;

    private final Application mApplication;

    public static WeChatLoginModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            // Shares the MainModelFactory.class monitor with the other factories; the inner
            // recheck keeps a thread that waited here from making a second instance.
            synchronized (MainModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WeChatLoginModelFactory(application);
                }
            }
        }
        return INSTANCE;
    }

    public WeChatLoginModelFactory(Application application) {
        super(application);
        this.mApplication = application;
    }


    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        if (modelClass.isAssignableFrom(WeChatLoginModel.class)) {
            return (T) new WeChatLoginModel(mApplication);
        }
        // Reached for any class to which WeChatLoginModel is not assignable.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
