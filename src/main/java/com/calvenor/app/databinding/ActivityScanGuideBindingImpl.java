/*
 * Fills the scan-guide binding. The constructor has mapBindings walk the root view into a
 * four-slot array: the root goes in slot 0, and the toolbar, hint and button ids take slots 1 to
 * 3. It then casts the slots into the parent's final fields. One long, mDirtyFlags, is accessed
 * only while synchronized on this and marks a pending rebind: invalidateAll sets it and requests a
 * rebind, executeBindings clears it, and hasPendingBindings reports it. The model is only stored.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.ScanGuideModel;

public class ActivityScanGuideBindingImpl extends ActivityScanGuideBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root. The three ids take slots 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tv_hint, 2);
        sViewsWithIds.put(R.id.btn_scan, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityScanGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root slot plus the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityScanGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // btnScan comes from slot 3 even though it is the first parameter, because slot order and
        // parameter order differ.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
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
        // Only id 6 is taken, and a value of another type passed under it throws
        // ClassCastException.
        if (6 == variableId) {
            setScanGuideModel((ScanGuideModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setScanGuideModel(@Nullable ScanGuideModel ScanGuideModel) {
        this.mScanGuideModel = ScanGuideModel;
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
     * Starts as all ones and is overwritten with 0x2 by the constructor's invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
