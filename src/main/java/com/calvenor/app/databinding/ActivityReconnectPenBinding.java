/*
 * Exposes the views of the activity_reconnect_pen layout as final public fields: three buttons,
 * three images and a toolbar. It also holds one bindable ReconnectPenModel. Static inflate and
 * bind overloads create a typed binding in one of two ways: by inflating that layout, or by
 * wrapping a root view that is already inflated. Every overload passes
 * R.layout.activity_reconnect_pen to the ViewDataBinding base, and the short forms only add the
 * default binding component. A subclass fills the view fields through the protected constructor
 * and implements setReconnectPenModel, whose stored value getReconnectPenModel returns.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.ReconnectPenModel;

/**
 * This holds the views of activity_reconnect_pen. Each view field is final and assigned once in
 * the constructor.
 */
public abstract class ActivityReconnectPenBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBle;

  @NonNull
  public final Button btnBt;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final ImageView imgBt;

  @NonNull
  public final ImageView imgPen;

  @NonNull
  public final ImageView imgSet;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stays null until setReconnectPenModel stores a value, and the getter returns whatever is here,
   * null included.
   */
  @Bindable
  protected ReconnectPenModel mReconnectPenModel;

  /**
   * Views arrive in the order btnBle, btnBt, btnCapture, imgBt, imgPen, imgSet, toolbar, and a
   * subclass must pass them in exactly this order.
   */
  protected ActivityReconnectPenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBle, Button btnBt, Button btnCapture, ImageView imgBt, ImageView imgPen,
      ImageView imgSet, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBle = btnBle;
    this.btnBt = btnBt;
    this.btnCapture = btnCapture;
    this.imgBt = imgBt;
    this.imgPen = imgPen;
    this.imgSet = imgSet;
    this.toolbar = toolbar;
  }

  public abstract void setReconnectPenModel(@Nullable ReconnectPenModel reconnectPenModel);

  @Nullable
  public ReconnectPenModel getReconnectPenModel() {
    return mReconnectPenModel;
  }

  @NonNull
  public static ActivityReconnectPenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReconnectPenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true, the inflated tree is added to root. A non-null root that is not
    // attached still supplies the layout parameters.
    return ViewDataBinding.<ActivityReconnectPenBinding>inflateInternal(inflater, R.layout.activity_reconnect_pen, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityReconnectPenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReconnectPenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityReconnectPenBinding>inflateInternal(inflater, R.layout.activity_reconnect_pen, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityReconnectPenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReconnectPenBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The base looks up the binding for this layout id, and the cast fails unless view is the root
    // of an activity_reconnect_pen layout.
    return (ActivityReconnectPenBinding)bind(bindingComponent, view, R.layout.activity_reconnect_pen);
  }
}
