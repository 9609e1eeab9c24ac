/*
 * Fills the translucent web binding. The constructor has the base class's mapBindings walk the
 * root view into a two-slot array, with the root in slot 0 and the web view in slot 1. It then
 * casts both slots and flags a rebind. Unlike the other screens here, the root is a FrameLayout.
 * mDirtyFlags is touched only while synchronized on this and is shared by invalidateAll,
 * hasPendingBindings and executeBindings. The WebModel is stored without being written to any
 * view.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.WebModel;

public class ActivityWebTranslucentBindingImpl extends ActivityWebTranslucentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null tells mapBindings that there are no included layouts.
        sIncludes = null;
        // This maps each view id to its slot in the bindings array. Slot 0 is kept for the root
        // view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.my_web_view, 1);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityWebTranslucentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 here is the 1 mapped id plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityWebTranslucentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the web view and is the only view handed to the parent, and 0 is passed as the
        // local field count.
        super(bindingComponent, root, 0
            , (com.calvenor.app.widget.mywebview.MyWebView) bindings[1]
            );
        // Slot 0 is the root, a FrameLayout in this layout, and a LinearLayout or any other root
        // type fails this cast.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x2 marks a rebind as pending until executeBindings resets the
                // flags to 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the 0x2 set by invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 9 is the BR id of WebModel. Any other id returns false, which tells the caller the
        // variable was not taken.
        if (9 == variableId) {
            setWebModel((WebModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWebModel(@Nullable WebModel WebModel) {
        // This only stores the model. It marks nothing dirty and requests no rebind.
        this.mWebModel = WebModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This always returns false because no observable fields are tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * The constructor's invalidateAll replaces this all-ones start value with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
