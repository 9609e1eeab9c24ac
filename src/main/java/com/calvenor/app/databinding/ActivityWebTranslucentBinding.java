/*
 * Exposes the single MyWebView of the activity_web_translucent layout as a final public field,
 * with one bindable WebModel. Every inflate and bind overload ends in the ViewDataBinding base
 * with R.layout.activity_web_translucent, either inflating the layout or wrapping an existing
 * root. The forms without a component take DataBindingUtil's default. A subclass passes the web
 * view to the protected constructor and implements setWebModel, which writes the field that
 * getWebModel reads.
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
import com.calvenor.app.model.WebModel;
import com.calvenor.app.widget.mywebview.MyWebView;

/**
 * This holds the views of activity_web_translucent: the page alone, drawn under the status bar.
 * Each view field is final and assigned once in the constructor.
 */
public abstract class ActivityWebTranslucentBinding extends ViewDataBinding {
  @NonNull
  public final MyWebView myWebView;

  /**
   * This is null until setWebModel runs, so getWebModel can return null.
   */
  @Bindable
  protected WebModel mWebModel;

  /**
   * _localFieldCount goes straight to the base constructor, and the subclass shown passes 0.
   */
  protected ActivityWebTranslucentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MyWebView myWebView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myWebView = myWebView;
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
  public static ActivityWebTranslucentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the four-argument form, passing the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebTranslucentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true, the tree is added to root. A non-null root that is left unattached
    // still supplies the layout parameters.
    return ViewDataBinding.<ActivityWebTranslucentBinding>inflateInternal(inflater, R.layout.activity_web_translucent, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityWebTranslucentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null root and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebTranslucentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and no attach, the view has no parent and its root layout_* params are
    // ignored.
    return ViewDataBinding.<ActivityWebTranslucentBinding>inflateInternal(inflater, R.layout.activity_web_translucent, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityWebTranslucentBinding bind(@NonNull View view) {
    // Wraps a root view already inflated from activity_web_translucent, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebTranslucentBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view is the root of an activity_web_translucent layout.
    return (ActivityWebTranslucentBinding)bind(bindingComponent, view, R.layout.activity_web_translucent);
  }
}
