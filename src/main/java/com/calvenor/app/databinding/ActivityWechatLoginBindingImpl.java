/*
 * Binds the views of a layout that has a button, an image, a text view and a status bar
 * placeholder. A static table gives each view id a fixed slot in the array that mapBindings fills,
 * and the private constructor passes those slots to the superclass. One model variable is accepted
 * but never bound to a view. A long of dirty flags, guarded by the instance lock, records whether
 * a binding pass is pending.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.WeChatLoginModel;

public class ActivityWechatLoginBindingImpl extends ActivityWechatLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 of the bindings array is the root layout, so the ids here take slots 1 to 4, which is
     * why mapBindings is asked for 5 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.button, 1);
        sViewsWithIds.put(R.id.imageView, 2);
        sViewsWithIds.put(R.id.textView, 3);
        sViewsWithIds.put(R.id.status_bar_placeholder, 4);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityWechatLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityWechatLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, so onFieldChange has nothing to handle;
        // each cast must match its slot in the static table, e.g. slot 4 is the placeholder View.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (ImageView) bindings[2]
            , (View) bindings[4]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 8 is the generated BR id of weChatLoginModel
        if (8 == variableId) {
            setWeChatLoginModel((WeChatLoginModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWeChatLoginModel(@Nullable WeChatLoginModel WeChatLoginModel) {
        // Only stores the model: no dirty bit is set and no rebind is requested.
        this.mWeChatLoginModel = WeChatLoginModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * This initializer runs before the constructor body, and the invalidateAll call there then
     * overwrites the all-ones value with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
