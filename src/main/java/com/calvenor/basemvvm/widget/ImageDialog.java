/*
 * A dialog whose only content is an ImageView built in code. showDialog sets a drawable resource
 * and shows the dialog, and a tap on the picture dismisses it.
 */
package com.calvenor.basemvvm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one picture; tapping the picture closes the dialog. One instance can show different
 * pictures in turn.
 */
public class ImageDialog extends Dialog {

    private ImageView imageView;

    public ImageDialog(Context context, int themeResId) {
        super(context, themeResId);
        imageView = new ImageView(context);
        // This lets the view adjust its bounds to keep the drawable's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
    }

    public void showDialog(int drawableRes) {
        imageView.setImageResource(drawableRes);
        show();
    }
}
