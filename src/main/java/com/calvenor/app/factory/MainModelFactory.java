/*
 * Provides a lazily created, shared factory that builds MainModel instances bound to the
 * Application given on the first getInstance call; destroyInstance drops it so the next call
 * builds a fresh one.
 */
package com.calvenor.app.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.calvenor.app.model.MainModel;

public class MainModelFactory extends ViewModelProviders.DefaultFactory {

    private volatile static MainModelFactory INSTANCE;

    private final Application mApplication;

    public static MainModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (MainModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MainModelFactory(application);
                }
            }
        }
        return INSTANCE;
    }

    public MainModelFactory(Application application) {
        super(application);
        this.mApplication = application;
    }

    public static void destroyInstance() {
        // Not synchronized, but the field is volatile, so later getInstance calls see null and
        // rebuild with the Application they pass.
        INSTANCE = null;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        if (modelClass.isAssignableFrom(MainModel.class)) {
            // Chosen for MainModel or any supertype of it.
            return (T) new MainModel(mApplication);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
