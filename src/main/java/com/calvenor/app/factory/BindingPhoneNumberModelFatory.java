/*
 * Hands out one shared factory that builds BindingPhoneNumberModel instances with the Application
 * captured at first use.
 */
package com.calvenor.app.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.calvenor.app.login.model.BindingPhoneNumberModel;

public class BindingPhoneNumberModelFatory extends ViewModelProviders.DefaultFactory {

    private volatile static BindingPhoneNumberModelFatory INSTANCE;

    private final Application mApplication;

    public static BindingPhoneNumberModelFatory getInstance(Application application) {
        if (INSTANCE == null) {
            // Locks on MainModelFactory.class, the monitor the other factories also use; the
            // second null check stops two threads that both saw null from building two instances.
            synchronized (MainModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BindingPhoneNumberModelFatory(application);
                }
            }
        }
        return INSTANCE;
    }

    public BindingPhoneNumberModelFatory(Application application) {
        super(application);
        this.mApplication = application;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        if (modelClass.isAssignableFrom(BindingPhoneNumberModel.class)) {
            // Also reached when modelClass is a supertype, so asking for ViewModel itself still
            // yields a BindingPhoneNumberModel; any other class throws.
            return (T) new BindingPhoneNumberModel(mApplication);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
