/*
 * Holds typed references to the eighteen views of the activity_login layout plus a bindable
 * LoginModel, and offers static inflate and bind factories. Every factory ends in
 * ViewDataBinding's internal inflate or bind with this layout's resource id, and the shorter
 * overloads pass the default binding component. A subclass supplies the model setter, and the
 * constructor assigns each view field exactly once.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.LoginModel;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  /**
   * A CheckBox, so its checked state can be read directly from this field.
   */
  @NonNull
  public final CheckBox agree;

  /**
   * The EditText named code, one of two EditTexts; phoneNumber is the other.
   */
  @NonNull
  public final EditText code;

  @NonNull
  public final TextView countDown;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Typed as a ConstraintLayout although the nearby layout fields named linearLayout are
   * LinearLayouts, so code using it must treat it as a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final EditText phoneNumber;

  @NonNull
  public final TextView privacyTips;

  @NonNull
  public final TextView sendCode;

  @NonNull
  public final TextView serviceTips;

  @NonNull
  public final TextView submit;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final View view2;

  @NonNull
  public final LinearLayout wechatLogin;

  @Bindable
  protected LoginModel mLoginModel;

  /**
   * Takes eighteen views, with many sharing a type: seven TextViews, three LinearLayouts, two
   * EditTexts and two ImageViews. Passing two of the same type in swapped order still compiles but
   * wires the wrong view, so the order must match the field list exactly.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox agree, EditText code, TextView countDown, ImageView imageView5, ImageView imgCancel,
      LinearLayout linearLayout, ConstraintLayout linearLayout2, LinearLayout linearLayout4,
      LinearLayout linearLayout5, EditText phoneNumber, TextView privacyTips, TextView sendCode,
      TextView serviceTips, TextView submit, TextView textView4, TextView textView5, View view2,
      LinearLayout wechatLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agree = agree;
    this.code = code;
    this.countDown = countDown;
    this.imageView5 = imageView5;
    this.imgCancel = imgCancel;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.phoneNumber = phoneNumber;
    this.privacyTips = privacyTips;
    this.sendCode = sendCode;
    this.serviceTips = serviceTips;
    this.submit = submit;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.view2 = view2;
    this.wechatLogin = wechatLogin;
  }

  /**
   * Left abstract so the subclass decides what storing the model also triggers.
   */
  public abstract void setLoginModel(@Nullable LoginModel loginModel);

  @Nullable
  public LoginModel getLoginModel() {
    return mLoginModel;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and keeps the caller's attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates activity_login into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent and no attachment give a detached view tree whose layout params are not taken
    // from any parent.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View view) {
    // Binds an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast relies on the activity_login layout id selecting a binding of this type.
    return (ActivityLoginBinding)bind(bindingComponent, view, R.layout.activity_login);
  }
}
