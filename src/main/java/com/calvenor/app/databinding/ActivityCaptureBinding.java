/*
 * Holds typed references to the four views of the activity_capture layout, one of them a ZXingView
 * scanner, plus a bindable CaptureModel. Static inflate and bind factories end in
 * ViewDataBinding's internal inflate or bind with this layout's resource id, and the shorter
 * overloads fill in the default binding component. A subclass supplies the model setter.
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

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.calvenor.app.R;
import com.calvenor.app.model.CaptureModel;

public abstract class ActivityCaptureBinding extends ViewDataBinding {
  @NonNull
  public final TextView cameraRoll;

  @NonNull
  public final TextView openLight;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ZXingView zxingview;

  @Bindable
  protected CaptureModel mCaptureModel;

  /**
   * cameraRoll and openLight are both TextViews, so swapping them here would compile but wire the
   * wrong view.
   */
  protected ActivityCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cameraRoll, TextView openLight, Toolbar toolbar, ZXingView zxingview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraRoll = cameraRoll;
    this.openLight = openLight;
    this.toolbar = toolbar;
    this.zxingview = zxingview;
  }

  /**
   * Left abstract so the subclass decides what storing the model also does.
   */
  public abstract void setCaptureModel(@Nullable CaptureModel captureModel);

  @Nullable
  public CaptureModel getCaptureModel() {
    return mCaptureModel;
  }

  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates this layout into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivityCaptureBinding>inflateInternal(inflater, R.layout.activity_capture, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Uses a null parent and no attachment, giving a detached view tree.
    return ViewDataBinding.<ActivityCaptureBinding>inflateInternal(inflater, R.layout.activity_capture, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityCaptureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCaptureBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast relies on the layout id passed here selecting a binding of this type.
    return (ActivityCaptureBinding)bind(bindingComponent, view, R.layout.activity_capture);
  }
}
