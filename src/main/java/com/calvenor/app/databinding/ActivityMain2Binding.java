/*
 * Declares the typed view fields and the model slot for activity_main2, while the generated Impl
 * supplies the views and the setter. Each public inflate and bind overload passes the default
 * component to its deprecated twin, which calls ViewDataBinding to inflate or bind the layout and
 * to build the Impl through the registered mapper.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.MainModel;
import com.calvenor.basemvvm.widget.NoScrollViewPager;
import com.flyco.tablayout.CommonTabLayout;

/**
 * This holds the views of activity_main2: the page container and the tab bar under it. Each view
 * field is final and assigned once in the constructor.
 */
public abstract class ActivityMain2Binding extends ViewDataBinding {
  @NonNull
  public final CommonTabLayout commonTabLayout;

  @NonNull
  public final NoScrollViewPager viewPager;

  /**
   * This is null until setMainModel runs, so getMainModel can return null.
   */
  @Bindable
  protected MainModel mMainModel;

  /**
   * _localFieldCount sizes observable tracking; the Impl passes 0 since nothing is observed.
   */
  protected ActivityMain2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonTabLayout commonTabLayout, NoScrollViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonTabLayout = commonTabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Implemented in the Impl, which stores the model in mMainModel.
   */
  public abstract void setMainModel(@Nullable MainModel mainModel);

  @Nullable
  public MainModel getMainModel() {
    return mMainModel;
  }

  /**
   * With attachToRoot true the view is added to root; with false, root only supplies layout
   * params.
   */
  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the four-argument form, passing the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates activity_main2 and returns the binding made for it, cast to this
    // type.
    return ViewDataBinding.<ActivityMain2Binding>inflateInternal(inflater, R.layout.activity_main2, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form is the same as a null root with no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and no attach, the view has no parent and its root layout_* params are
    // ignored.
    return ViewDataBinding.<ActivityMain2Binding>inflateInternal(inflater, R.layout.activity_main2, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMain2Binding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view is the root of an activity_main2 layout.
    return (ActivityMain2Binding)bind(bindingComponent, view, R.layout.activity_main2);
  }
}
