/*
 * Fills the video binding. The constructor has the base class's mapBindings walk the root view
 * into a five-slot array, with the root in slot 0 and four views in slots 1 to 4. It then casts
 * each slot into the parent's final fields and flags a rebind. mDirtyFlags is touched only while
 * synchronized on this and is the single piece of state shared by invalidateAll,
 * hasPendingBindings and executeBindings. The model variable is stored but no view is written from
 * it, so executeBindings does nothing beyond clearing the flags.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.VideoModel;

public class ActivityVideoBindingImpl extends ActivityVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null tells mapBindings that the layout has no included layouts.
        sIncludes = null;
        // This maps each view id to its slot in the bindings array. Slot 0 is kept for the root
        // view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.txt_title, 2);
        sViewsWithIds.put(R.id.video_view, 3);
        sViewsWithIds.put(R.id.cover, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 here is the 4 mapped ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cover from slot 4 is the first argument, because parameter order, not slot order,
        // decides the position. A reordering on either side mismatches the views or fails a cast.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.VideoView) bindings[3]
            );
        // Slot 0 holds the layout root, which is a LinearLayout here, and a different root type
        // fails this cast.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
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
        // The rebind is requested after the lock is released.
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
        // 7 is the BR id of VideoModel. Any other id returns false, which tells the caller the
        // variable was not taken.
        if (7 == variableId) {
            setVideoModel((VideoModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoModel(@Nullable VideoModel VideoModel) {
        // This only stores the model. It marks nothing dirty and requests no rebind.
        this.mVideoModel = VideoModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This always returns false because no observable fields are tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flags are cleared, so hasPendingBindings returns false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    /**
     * The constructor's invalidateAll replaces this all-ones start value with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
