/*
 * Exposes the activity_web layout's MyWebView, toolbar and title text as final public fields, plus
 * one bindable WebModel. All inflate and bind overloads reach the ViewDataBinding base with
 * R.layout.activity_web, either inflating the layout or wrapping an existing root. The forms
 * without a component take DataBindingUtil's default. A subclass hands the views to the protected
 * constructor and implements setWebModel, which writes the field that getWebModel reads.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.WebModel;
import com.calvenor.app.widget.mywebview.MyWebView;

/**
 * This holds the views of activity_web: a toolbar with the title above the page. Each view field is
 * final and assigned once in the constructor.
 */
public abstract class ActivityWebBinding extends ViewDataBinding {
  @NonNull
  public final MyWebView myWebView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  /**
   * This is null until setWebModel runs, so getWebModel can return null.
   */
  @Bindable
  protected WebModel mWebModel;

  /**
   * The view parameters run myWebView, toolbar, txtTitle, and a subclass must pass them in that
   * order.
   */
  protected ActivityWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MyWebView myWebView, Toolbar toolbar, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myWebView = myWebView;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }

  /**
   * Implementations store the model in mWebModel for getWebModel to return.
   */
  public abstract void setWebModel(@Nullable WebModel webModel);

  @Nullable
  public WebModel getWebModel() {
    return mWebModel;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the four-argument form, passing the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true, the tree is added to root. A non-null root that is left unattached
    // still supplies the layout parameters.
    return ViewDataBinding.<ActivityWebBinding>inflateInternal(inflater, R.layout.activity_web, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null root and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and no attach, the view has no parent and its root layout_* params are
    // ignored.
    return ViewDataBinding.<ActivityWebBinding>inflateInternal(inflater, R.layout.activity_web, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View view) {
    // Wraps a root view already inflated from activity_web, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view is the root of an activity_web layout.
    return (ActivityWebBinding)bind(bindingComponent, view, R.layout.activity_web);
  }
}
