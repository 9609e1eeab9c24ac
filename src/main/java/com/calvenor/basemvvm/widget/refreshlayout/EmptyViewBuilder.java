/*
 * Collects texts, an image resource, a button listener and a network-tips flag through chained
 * setters. build() then creates a new EmptyView and applies each setting to its views. Setters can
 * be called in any order and more than once, and the last value wins.
 */
package com.calvenor.basemvvm.widget.refreshlayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calvenor.basemvvm.R;

public class EmptyViewBuilder {
    private String mMainDescription;
    private String mSecondaryDescription;
    private String mBtnAction;
    /**
     * 0 means no image was chosen, and build then falls back to img_empty_content; for example,
     * emptyImageRes(0) gives the same result as never calling it.
     */
    private int mDrawableRes;
    private Context mContext;
    private View.OnClickListener mBtnActionClickListener;
    private boolean mShowNetworkTips;

    /**
     * This context is kept for the builder's lifetime and passed to every EmptyView that build
     * creates.
     */
    public EmptyViewBuilder(Context applicationContext) {
        mContext = applicationContext;
    }

    public EmptyViewBuilder mainDescription(String description) {
        this.mMainDescription = description;
        return this;
    }

    public EmptyViewBuilder secondaryDescription(String description) {
        this.mSecondaryDescription = description;
        return this;
    }

    public EmptyViewBuilder onBtnActionClickListener(View.OnClickListener onBtnActionClickListener) {
        this.mBtnActionClickListener = onBtnActionClickListener;
        return this;
    }

    /**
     * 设置按钮的文字
     *
     * @param btnAction 按钮上显示的文字
     * @return 返回Builder
     */
    public EmptyViewBuilder btnAction(String btnAction) {
        this.mBtnAction = btnAction;
        return this;
    }

    public EmptyViewBuilder emptyImageRes(int emptyImageRes) {
        this.mDrawableRes = emptyImageRes;
        return this;
    }

    public EmptyViewBuilder showNetworkTips(boolean showNetworkTips) {
        this.mShowNetworkTips = showNetworkTips;
        return this;
    }

    /**
     * Each call inflates a new EmptyView and only reads the builder's fields, so one builder can
     * produce several views.
     */
    public EmptyView build() {
        EmptyView emptyView = new EmptyView(mContext);
        // Null or empty text sets the line to GONE so the layout closes the gap.
        if (TextUtils.isEmpty(mMainDescription)) {
            emptyView.mMainDescription.setVisibility(View.GONE);
        } else {
            emptyView.mMainDescription.setVisibility(View.VISIBLE);
            emptyView.mMainDescription.setText(mMainDescription);
        }

        if (TextUtils.isEmpty(mSecondaryDescription)) {
            emptyView.mSecondaryDescription.setVisibility(View.GONE);
        } else {
            emptyView.mSecondaryDescription.setVisibility(View.VISIBLE);
            emptyView.mSecondaryDescription.setText(mSecondaryDescription);
        }

        // The button's visibility follows the listener, not the text. With no listener the button
        // is hidden even if btnAction was set. With a listener the text must be non-empty, or
        // build throws IllegalArgumentException.
        if (mBtnActionClickListener == null) {
            emptyView.mBtnAction.setVisibility(View.GONE);
        } else {
            emptyView.mBtnAction.setOnClickListener(mBtnActionClickListener);
            emptyView.mBtnAction.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBtnAction)) {
                throw new IllegalArgumentException("设置按钮点击事件必须设置按钮文字");
            }
            emptyView.mBtnAction.setText(mBtnAction);
        }

        if (mDrawableRes == 0) {
            emptyView.mImage.setImageResource(R.drawable.img_empty_content);
        } else {
            emptyView.mImage.setImageResource(mDrawableRes);
        }

        if (mShowNetworkTips) {
            emptyView.mShowNetworkTipsContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.mShowNetworkTipsContainer.setVisibility(View.GONE);
        }


        return emptyView;
    }
}
