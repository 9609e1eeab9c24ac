/*
 * Typed data-binding for the activity_container layout, exposing its root FrameLayout as content.
 * Every inflate overload ends in ViewDataBinding.inflateInternal with that layout id, and the
 * overloads without a component argument pass DataBindingUtil's default component. bind attaches
 * to a view already inflated from the same layout instead of inflating a new one.
 */
package com.calvenor.basemvvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.basemvvm.R;

/**
 * 跟布局container
 */
public abstract class ActivityContainerBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout content;

    /**
     * Subclasses pass the FrameLayout they found in the inflated view tree; the field is final, so
     * the reference never changes after construction.
     */
    protected ActivityContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       FrameLayout content) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
    }

    @NonNull
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityContainerBinding>inflateInternal(inflater, R.layout.activity_container, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is passed and attachToRoot is false, so the caller must add the returned root
        // view to a container itself.
        return ViewDataBinding.<ActivityContainerBinding>inflateInternal(inflater, R.layout.activity_container, null, false, component);
    }

    public static ActivityContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static ActivityContainerBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the binding lookup which binding class to build for view, so view
        // should be the root of an activity_container layout for this cast to hold.
        return (ActivityContainerBinding) bind(component, view, R.layout.activity_container);
    }
}
