/*
 * A placeholder view for empty content. It inflates default_empty_view into itself and keeps
 * references to its image, two description texts, action button, and network-tips container and
 * link. The fields are package-private and have no setters, so EmptyViewBuilder in the same
 * package fills or hides them after construction.
 */
package com.calvenor.basemvvm.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenor.basemvvm.R;

public class EmptyView extends LinearLayout {
    /**
     * All of these fields are bound in the three-argument constructor, which the other two
     * constructors delegate to, so they are set before any builder code reads them.
     */
    ImageView mImage;
    TextView mMainDescription;
    TextView mSecondaryDescription;

    TextView mBtnAction;
    LinearLayout mShowNetworkTipsContainer;
    TextView mGotoNetworkTips;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.default_empty_view, this);
        mImage = (ImageView) findViewById(R.id.empty_image);
        mMainDescription = (TextView) findViewById(R.id.main_description);
        mSecondaryDescription = (TextView) findViewById(R.id.secondary_description);
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mShowNetworkTipsContainer = (LinearLayout) findViewById(R.id.show_network_tips);
        mGotoNetworkTips = (TextView) findViewById(R.id.goto_network_tips);

        mGotoNetworkTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
