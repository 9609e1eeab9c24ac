/*
 * Builds a warning dialog with a left and a right button from settings gathered by the nested
 * Builder. build() hands the Builder to a private constructor, which copies every field, inflates
 * the layout, finds the views, attaches click handlers and sizes the window. onCreate, run by the
 * platform on the first show(), then applies text, colours and visibility, so all settings must be
 * chosen before build(). Button taps, the close icon and a clickable range in the content text are
 * reported through three listener interfaces. A one-button option hides the left button and its
 * divider.
 */
package com.calvenor.basemvvm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenor.basemvvm.R;

public class CommonWarningDialog extends Dialog {

    private Context context;
    TextView txtTitle;
    TextView txtContent;
    TextView btnLeft, btnRight;
    FrameLayout flContent;
    LinearLayout root;
    /**
     * Holds this dialog after onCreate and is null before it; handlers hand it to listeners so
     * they can close the dialog.
     */
    private Dialog dialog;
    private CharSequence title;
    private CharSequence content;
    private String styleContent;
    private String styleColor;
    /**
     * A string resource id for the content, where 0 means not set.
     */
    private int textContent = 0;
    private int contentGravity;
    private View contentView;

    private String leftBtnText;
    private String rightBtnText;
    private int leftBtnTextColor;
    private int rightBtnTextColor;

    LinearLayout llButton;
    ImageView close;
    /**
     * The separator between the two buttons, hidden together with the left button in one-button
     * mode.
     */
    View dividerBtn;
    /**
     * Start and end offsets of the clickable range within styleContent.
     */
    private int statr, end;

    private DisplayMetrics metric;
    private WindowManager.LayoutParams lp;
    private OnButtonClickListener listener;
    private OnTextViewClickListener onTextViewClickListener;
    private OnCloseClickListener closeListener;
    private boolean isCloseDialog;
    private boolean oneButton;

    private boolean canTouchDismiss;

    private CommonWarningDialog(Builder builder) {
        this(builder, R.style.dialog);
    }

    /**
     * The no-title feature has to be requested before setContentView, and the layout must be set
     * before initview can find views and init can size the window.
     */
    private CommonWarningDialog(Builder builder, int themeResId) {
        super(builder.context, themeResId);
        context = builder.context;
        title = builder.title;
        content = builder.content;
        textContent = builder.textContent;
        styleContent = builder.styleContent;
        styleColor = builder.styleColor;
        statr = builder.statr;
        end = builder.end;
        contentGravity = builder.contentGravity;
        contentView = builder.contentView;
        leftBtnText = builder.leftBtnText;
        rightBtnText = builder.rightBtnText;
        leftBtnTextColor = builder.leftBtnTextColor;
        rightBtnTextColor = builder.rightBtnTextColor;
        listener = builder.listener;
        onTextViewClickListener = builder.onTextViewClickListener;
        closeListener = builder.closeListener;
        isCloseDialog = builder.isCloseDialog;
        oneButton = builder.oneButton;
        canTouchDismiss = builder.canTouchDismiss;
        // Calling requestFeature after content has been added makes the platform throw, so this
        // call must stay first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        initview();
        init();
    }

    private void initview() {
        txtContent = findViewById(R.id.txt_content);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        root = findViewById(R.id.root);
        flContent = findViewById(R.id.fl_content);
        txtTitle = findViewById(R.id.txt_title);
        llButton = findViewById(R.id.ll_button);
        close = findViewById(R.id.close);
        dividerBtn = findViewById(R.id.divider_btn);
        // Neither button closes the dialog on its own; the listener decides, using the dialog
        // passed to it.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leftButtonClick(dialog, v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightButtonClick(dialog, v);
                }
            }
        });
        // Dismisses first, then informs the close listener.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
    }

    /**
     * Makes the window 84% of the screen width in pixels, truncated to an int. For example, 720 px
     * becomes (int) 604.8 = 604 px.
     */
    private void init() {
        Window window = getWindow();
        lp = window.getAttributes();
        metric = context.getResources().getDisplayMetrics();
        lp.width = (int) (metric.widthPixels * 0.84);// 设置宽度
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = this;
        // Close mode swaps the button row for the close icon. Otherwise both buttons get their
        // texts and colours before one-button mode may hide the left one.
        if (isCloseDialog) {
            llButton.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        } else {
            llButton.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
            btnLeft.setText(leftBtnText);
            btnRight.setText(rightBtnText);
            btnLeft.setTextColor(leftBtnTextColor);
            btnRight.setTextColor(rightBtnTextColor);
            // Only the left button and the divider are hidden, so the right button is the one that
            // remains and reports through rightButtonClick.
            if (oneButton) {
                dividerBtn.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
            }

        }
        // When the title is null or empty, the title view is hidden and the content text is set to
        // black.
        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
            txtContent.setTextColor(Color.BLACK);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
        // A non-empty CharSequence beats the resource id. When neither is present, the content
        // view is hidden.
        if (!TextUtils.isEmpty(content) || textContent != 0) {

            if (!TextUtils.isEmpty(content)) {
                txtContent.setVisibility(View.VISIBLE);
                txtContent.setText(content);
            } else {
                if (textContent != 0) {
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(textContent);
                }
            }

        } else {
            txtContent.setVisibility(View.GONE);
        }

        // Runs after the plain content is set, so styled text overwrites it and forces the content
        // view visible.
        if (!TextUtils.isEmpty(styleContent)) {
            txtContent.setVisibility(View.VISIBLE);
            setStyleContent(this, txtContent, styleContent, statr, end, styleColor);
        }

        // Applied even when the content view is hidden; the Builder defaults it to
        // Gravity.CENTER_HORIZONTAL.
        txtContent.setGravity(contentGravity);
        // The view fills the frame. It must not already have a parent, or addView throws.
        if (contentView != null) {
            flContent.setVisibility(View.VISIBLE);
            flContent.addView(contentView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Passing false blocks cancelling by the back key and by touches outside the dialog.
        setCancelable(canTouchDismiss);
    }


    /**
     * setSpan throws unless 0 <= statr <= end <= content.length(). For example, "Tap here now"
     * with statr 4 and end 8 makes "here" the active range.
     */
    private void setStyleContent(Dialog dialog, TextView textView, String content, int
            statr, int end, String styleColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        //点击
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onTextViewClickListener != null) {
                    onTextViewClickListener.onTextViewClick(dialog);
                }
            }
        };
        // Exclusive-exclusive bounds keep the span fixed to exactly the range from statr to end.
        builder.setSpan(clickableSpan, statr, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Color
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // styleColor is parsed on each redraw and must be a format Color.parseColor
                // understands, such as "#RRGGBB".
                ds.setColor(Color.parseColor(styleColor));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(underlineSpan, statr, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }

    /**
     * 按钮点击事件监听
     */
    public interface OnButtonClickListener {
        void leftButtonClick(Dialog dialog, View view);

        void rightButtonClick(Dialog dialog, View view);
    }

    /**
     * Fired by the close icon after dismiss() has been called.
     */
    public interface OnCloseClickListener {
        void onCloseClick();
    }

    /**
     * Fired when the styled range in the content text is tapped.
     */
    public interface OnTextViewClickListener {
        void onTextViewClick(Dialog dialog);
    }

    /**
     * Each setter stores one value and returns the Builder for chaining. Defaults: left button
     * "取消" in black, right button "确认" in blue, both buttons shown, cancelable true.
     */
    public static final class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence content;
        private String styleContent;
        private int textContent;
        private String styleColor;
        private int contentGravity = Gravity.CENTER_HORIZONTAL;
        private View contentView;
        private int statr, end;

        private String leftBtnText = "取消";
        private String rightBtnText = "确认";
        private int leftBtnTextColor = Color.parseColor("#000000");
        private int rightBtnTextColor = Color.parseColor("#318BF3");

        private boolean oneButton = false;
        private boolean isCloseDialog = false;
        private boolean canTouchDismiss = true;

        private OnButtonClickListener listener;
        private OnTextViewClickListener onTextViewClickListener;
        private OnCloseClickListener closeListener;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * The id is a string resource; 0 is treated as unset, and a non-empty CharSequence content
         * takes priority.
         */
        public Builder content(int content) {
            this.textContent = content;
            return this;
        }

        /**
         * The statr and end offsets refer to positions in styleContent.
         */
        public Builder styleContent(String styleContent, int statr, int end, String styleColor) {
            this.styleContent = styleContent;
            this.styleColor = styleColor;
            this.statr = statr;
            this.end = end;
            return this;
        }

        public Builder contentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder leftBtnText(String leftBtnText) {
            this.leftBtnText = leftBtnText;
            return this;
        }

        public Builder rightBtnText(String rightBtnText) {
            this.rightBtnText = rightBtnText;
            return this;
        }

        public Builder leftBtnTextColor(int leftBtnTextColor) {
            this.leftBtnTextColor = leftBtnTextColor;
            return this;
        }

        public Builder rightBtnTextColor(int rightBtnTextColor) {
            this.rightBtnTextColor = rightBtnTextColor;
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnCloseClickListener(OnCloseClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setOnTextViewClickListener(OnTextViewClickListener onTextViewClickListener) {
            this.onTextViewClickListener = onTextViewClickListener;
            return this;
        }

        /**
         * When true, only the right button is shown, without the divider.
         */
        public Builder oneButton(boolean oneButton) {
            this.oneButton = oneButton;
            return this;
        }

        /**
         * When true, the close icon replaces the whole button row, and oneButton has no visible
         * effect.
         */
        public Builder setCloseDialog(boolean isCloseDialog) {
            this.isCloseDialog = isCloseDialog;
            return this;
        }

        public Builder setCanTouchDismiss(boolean canTouchDismiss) {
            this.canTouchDismiss = canTouchDismiss;
            return this;
        }

        /**
         * Only constructs the dialog with the dialog theme; the caller must still call show().
         */
        public CommonWarningDialog build() {
            return new CommonWarningDialog(this);
        }
    }
}
