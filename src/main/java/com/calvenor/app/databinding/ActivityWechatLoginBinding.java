/*
 * Ties the activity_wechat_login layout to a WeChatLoginModel. The static inflate and bind methods
 * produce an instance through ViewDataBinding, after which the four view fields point at the
 * layout's views. setWeChatLoginModel is abstract, so the concrete subclass decides how the model
 * reaches those views. The overloads without a component use DataBindingUtil's default component;
 * those that take one are deprecated.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.WeChatLoginModel;

/**
 * This holds the views of activity_wechat_login. Each view field is final and assigned once in
 * the constructor.
 */
public abstract class ActivityWechatLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TextView textView;

  /**
   * This is null until setWeChatLoginModel runs, so the getter can return null.
   */
  @Bindable
  protected WeChatLoginModel mWeChatLoginModel;

  /**
   * _bindingComponent, _root and _localFieldCount go to ViewDataBinding unchanged, and the view
   * arguments are stored as given, so they must already be children of _root.
   */
  protected ActivityWechatLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, ImageView imageView, View statusBarPlaceholder, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.imageView = imageView;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.textView = textView;
  }

  /**
   * getWeChatLoginModel returns only mWeChatLoginModel, so an implementation that does not store
   * the model there leaves the getter returning null.
   */
  public abstract void setWeChatLoginModel(@Nullable WeChatLoginModel WeChatLoginModel);

  @Nullable
  public WeChatLoginModel getWeChatLoginModel() {
    return mWeChatLoginModel;
  }

  /**
   * With attachToRoot true the inflated root is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ActivityWechatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWechatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityWechatLoginBinding>inflateInternal(inflater, R.layout.activity_wechat_login, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and no attachment, so the layout's root takes no layout parameters
   * from a parent.
   */
  @NonNull
  public static ActivityWechatLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWechatLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityWechatLoginBinding>inflateInternal(inflater, R.layout.activity_wechat_login, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityWechatLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWechatLoginBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast holds because the generic bind is asked for this layout's binding by
    // R.layout.activity_wechat_login.
    return (ActivityWechatLoginBinding)bind(bindingComponent, view, R.layout.activity_wechat_login);
  }
}
