/*
 * Exposes the activity_scan_guide layout's scan button, toolbar and hint text as final public
 * fields, plus one bindable ScanGuideModel. All the static inflate and bind overloads hand
 * R.layout.activity_scan_guide to the ViewDataBinding base, either inflating the layout or
 * wrapping a root view that is already inflated. The shorter forms only add the default binding
 * component. A subclass supplies the views through the protected constructor and implements
 * setScanGuideModel, whose stored value getScanGuideModel returns.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.ScanGuideModel;

/**
 * This holds the views of activity_scan_guide. Each view field is final and assigned once in the
 * constructor.
 */
public abstract class ActivityScanGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btnScan;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvHint;

  /**
   * Null until setScanGuideModel stores a value, so the getter can return null.
   */
  @Bindable
  protected ScanGuideModel mScanGuideModel;

  /**
   * The view parameters run btnScan, toolbar, tvHint, and a subclass must pass them in that order.
   */
  protected ActivityScanGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnScan, Toolbar toolbar, TextView tvHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnScan = btnScan;
    this.toolbar = toolbar;
    this.tvHint = tvHint;
  }

  public abstract void setScanGuideModel(@Nullable ScanGuideModel scanGuideModel);

  @Nullable
  public ScanGuideModel getScanGuideModel() {
    return mScanGuideModel;
  }

  @NonNull
  public static ActivityScanGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityScanGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityScanGuideBinding>inflateInternal(inflater, R.layout.activity_scan_guide, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityScanGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityScanGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and no attach, the returned root has no parent until the caller adds it,
    // and its own layout parameters are not applied.
    return ViewDataBinding.<ActivityScanGuideBinding>inflateInternal(inflater, R.layout.activity_scan_guide, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityScanGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityScanGuideBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast succeeds only when view is the root of an activity_scan_guide layout.
    return (ActivityScanGuideBinding)bind(bindingComponent, view, R.layout.activity_scan_guide);
  }
}
