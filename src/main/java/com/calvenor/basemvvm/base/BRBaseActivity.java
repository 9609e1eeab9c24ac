/*
 * Lets subclasses skip writing onBindViewModel and onBindViewModelFactory by deriving both from
 * the declaration.
 */
package com.calvenor.basemvvm.base;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.calvenor.basemvvm.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;

/**
 * A BaseActivity whose ViewModel is the class given as its second type argument, made by the
 * AndroidViewModelFactory through the model's (Application) constructor. Subclasses name the
 * model in their declaration, e.g. BRBaseActivity<ActivityLoginBinding, LoginModel>.
 */
public abstract class BRBaseActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseActivity<V, VM> {

    @Override
    public Class<VM> onBindViewModel() {
        // Reads the type arguments of the runtime class's direct superclass, so this works only
        // for classes that extend BRBaseActivity directly with concrete arguments. For example,
        // WebActivity gets index 1, which is WebModel.
        return (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    @Override
    public ViewModelProvider.Factory onBindViewModelFactory() {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
    }
}
