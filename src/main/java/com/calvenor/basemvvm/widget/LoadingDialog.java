/*
 * A loading dialog that shows a frame animation from a drawable and an optional tip message. The
 * constructor inflates the layout and binds the views, so showDialog, setMessage and dismis can be
 * called right after construction. showDialog starts the animation and shows the dialog, and
 * dismis dismisses it and stops the animation. Back presses never close the dialog; they are
 * passed to an optional listener instead.
 */
package com.calvenor.basemvvm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenor.basemvvm.R;

public class LoadingDialog extends Dialog {

    private ImageView image;
    private AnimationDrawable animationDrawable;
    private TextView textView;
    private Context context;

    /**
     * Callback for back presses, which the dialog consumes instead of letting them cancel it.
     */
    public interface LoadingDialogListener {
        void backOnkey();
    }
    private LoadingDialogListener loadingDialogListener;
    public void setLoadingDialogListener(LoadingDialogListener loadingDialogListener) {
        this.loadingDialogListener = loadingDialogListener;
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public void initView() {
        this.setContentView(R.layout.dialog_loading);
        // Together with the key listener below, this means neither outside touches nor the back
        // key close the dialog.
        this.setCanceledOnTouchOutside(false);
        textView = (TextView) findViewById(R.id.tipTextView);
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.loading_list);
        // Keeping the drawable that getDrawable returns for loading_list lets showDialog and
        // dismis start and stop that same instance.
        animationDrawable = (AnimationDrawable) image.getDrawable();
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Down and up events of one press both have repeat count 0, so backOnkey runs on
                // the down event only. Returning true consumes both, so back never cancels the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK && (keyEvent.getRepeatCount())==0){
                    if (loadingDialogListener!=null && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                        loadingDialogListener.backOnkey();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void showDialog() {
        // The start is posted to the image's message queue rather than run now. A view that is not
        // yet attached holds posted runnables until it is attached, so the animation starts once
        // show() has put the view on screen.
        image.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
        show();
    }

    public void setMessage(CharSequence message) {
        // Null or empty text sets the tip view to GONE so it takes no space. Any other text makes
        // it visible and shows it.
        if (!TextUtils.isEmpty(message)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void dismis() {
        this.dismiss();
        // The animation is stopped after the dismiss call so it does not keep running while the
        // dialog is hidden.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}
