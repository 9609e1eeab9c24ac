/*
 * Exposes the activity_video layout's cover image, toolbar, title text and VideoView as final
 * public fields, with one bindable VideoModel. Every inflate and bind overload ends in the
 * ViewDataBinding base with R.layout.activity_video, either inflating the layout afresh or
 * wrapping a root view that is already inflated. The forms without a component take
 * DataBindingUtil's default. A subclass passes the views into the protected constructor and
 * implements setVideoModel, which writes the field that getVideoModel reads.
 */
package com.calvenor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.VideoModel;

/**
 * This holds the views of activity_video: the toolbar with the video's name, the player and its
 * cover. Each view field is final and assigned once in the constructor.
 */
public abstract class ActivityVideoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cover;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final VideoView videoView;

  /**
   * This is null until setVideoModel runs, so getVideoModel can return null.
   */
  @Bindable
  protected VideoModel mVideoModel;

  /**
   * Views arrive as cover, toolbar, txtTitle, videoView, and a subclass must pass them in that
   * order, whatever slots they came from.
   */
  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cover, Toolbar toolbar, TextView txtTitle, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
    this.videoView = videoView;
  }

  /**
   * Implementations store the model in mVideoModel so getVideoModel can return it.
   */
  public abstract void setVideoModel(@Nullable VideoModel videoModel);

  @Nullable
  public VideoModel getVideoModel() {
    return mVideoModel;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the four-argument form, passing the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true, the tree is added to root. A non-null root that is left unattached
    // still supplies the layout parameters.
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null root and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and no attach, the view has no parent and its root layout_* params are
    // ignored.
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View view) {
    // Wraps an existing root view using the default component rather than inflating anything.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view is the root of an activity_video layout.
    return (ActivityVideoBinding)bind(bindingComponent, view, R.layout.activity_video);
  }
}
