/*
 * Fills the reconnect-pen binding. The constructor has the base class's mapBindings walk the root
 * view into an eight-slot array: the root goes in slot 0 and the seven ids in sViewsWithIds take
 * slots 1 to 7. It then casts the slots into the parent's final fields. One long, mDirtyFlags, is
 * read and written only while synchronized on this and records whether a rebind is pending:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it. The model variable is stored but never written to any view.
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
import com.calvenor.app.model.ReconnectPenModel;

public class ActivityReconnectPenBindingImpl extends ActivityReconnectPenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root. The seven ids take slots 1 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.img_set, 2);
        sViewsWithIds.put(R.id.img_pen, 3);
        sViewsWithIds.put(R.id.btn_ble, 4);
        sViewsWithIds.put(R.id.img_bt, 5);
        sViewsWithIds.put(R.id.btn_bt, 6);
        sViewsWithIds.put(R.id.btn_capture, 7);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityReconnectPenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array length: the root slot plus the seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityReconnectPenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, not slot order, so btnBle is slot 4
        // and toolbar is slot 1. A mismatch here gives a field the wrong view or fails a cast.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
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
        // Only id 5 is taken. A value of another type passed under id 5 throws ClassCastException
        // at the cast, and null is stored as null.
        if (5 == variableId) {
            setReconnectPenModel((ReconnectPenModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReconnectPenModel(@Nullable ReconnectPenModel ReconnectPenModel) {
        this.mReconnectPenModel = ReconnectPenModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flags change, so hasPendingBindings turns false and the views keep the
            // values the layout gave them.
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
