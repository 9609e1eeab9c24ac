/*
 * Holds typed references to the views of the activity_binding_phone layout plus a bindable
 * BindingPhoneNumberModel, and offers static inflate and bind factories. Every factory ends in
 * ViewDataBinding's internal inflate or bind with this layout's resource id, and the shorter
 * overloads fill in the default binding component. A subclass supplies the model setter.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.BindingPhoneNumberModel;

/**
 * Each view field is final and set once in the constructor, so the references cannot change after
 * construction.
 */
public abstract class ActivityBindingPhoneBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final ImageView imCode;

  @NonNull
  public final ImageView imPhone;

  @NonNull
  public final LinearLayout layoutTitleHint;

  @NonNull
  public final RelativeLayout rlCode;

  @NonNull
  public final RelativeLayout rlPhone;

  @NonNull
  public final TextView textHintTitle;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final View view;

  @Bindable
  protected BindingPhoneNumberModel mBindingPhoneNumberModel;

  /**
   * The view arguments arrive in a fixed order and several share a type, such as the two EditTexts
   * and two ImageViews, so swapping them would still compile but wire the wrong view.
   */
  protected ActivityBindingPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, EditText editPhone, EditText etCode, ImageView imCode, ImageView imPhone,
      LinearLayout layoutTitleHint, RelativeLayout rlCode, RelativeLayout rlPhone,
      TextView textHintTitle, TextView tvGetCode, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editPhone = editPhone;
    this.etCode = etCode;
    this.imCode = imCode;
    this.imPhone = imPhone;
    this.layoutTitleHint = layoutTitleHint;
    this.rlCode = rlCode;
    this.rlPhone = rlPhone;
    this.textHintTitle = textHintTitle;
    this.tvGetCode = tvGetCode;
    this.view = view;
  }

  /**
   * Left abstract so the subclass decides what storing the model also triggers.
   */
  public abstract void setBindingPhoneNumberModel(
      @Nullable BindingPhoneNumberModel bindingPhoneNumberModel);

  @Nullable
  public BindingPhoneNumberModel getBindingPhoneNumberModel() {
    return mBindingPhoneNumberModel;
  }

  /**
   * Passes the default component so callers need not supply one, and leaves the attach decision to
   * the caller.
   */
  @NonNull
  public static ActivityBindingPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBindingPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates this layout into root, attaching it when attachToRoot is true, and returns the
    // binding the library creates for it.
    return ViewDataBinding.<ActivityBindingPhoneBinding>inflateInternal(inflater, R.layout.activity_binding_phone, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityBindingPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBindingPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Uses a null parent and no attachment, so the result is a detached view tree whose layout
    // params are not taken from any parent.
    return ViewDataBinding.<ActivityBindingPhoneBinding>inflateInternal(inflater, R.layout.activity_binding_phone, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityBindingPhoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBindingPhoneBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast relies on the library returning a binding built for activity_binding_phone, which
    // the layout id passed here selects.
    return (ActivityBindingPhoneBinding)bind(bindingComponent, view, R.layout.activity_binding_phone);
  }
}
