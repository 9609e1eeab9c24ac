/*
 * Fills ActivityBindingPhoneBinding from an inflated view tree and tracks whether a rebind is
 * pending. A static table maps each view id to a slot, mapBindings fills an array in that order,
 * and the private constructor casts each slot to its typed field. It then tags the root and calls
 * invalidateAll, which sets the dirty flags and asks for a rebind. The dirty flags are read and
 * written only inside synchronized blocks on this object.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.BindingPhoneNumberModel;

public class ActivityBindingPhoneBindingImpl extends ActivityBindingPhoneBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives each view id a slot from 1 to 11; slot 0 is kept for the root, so these numbers
        // must match the indices cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_title_hint, 1);
        sViewsWithIds.put(R.id.text_hint_title, 2);
        sViewsWithIds.put(R.id.rl_phone, 3);
        sViewsWithIds.put(R.id.im_phone, 4);
        sViewsWithIds.put(R.id.edit_phone, 5);
        sViewsWithIds.put(R.id.rl_code, 6);
        sViewsWithIds.put(R.id.im_code, 7);
        sViewsWithIds.put(R.id.et_code, 8);
        sViewsWithIds.put(R.id.view, 9);
        sViewsWithIds.put(R.id.tv_get_code, 10);
        sViewsWithIds.put(R.id.button, 11);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityBindingPhoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 12 slots: the root at index 0 plus the 11 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityBindingPhoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index here must point at the same view its id was given in sViewsWithIds, or the
        // cast fails or the wrong view lands in a field.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[9]
            );
        // Slot 0 holds the root RelativeLayout itself.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag ties this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the rebind it requests sees complete references.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-ones value, so after construction only this one flag
                // is set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, and any other id returns false so the caller knows it
        // was not taken.
        if (1 == variableId) {
            // Throws ClassCastException if the value is not a BindingPhoneNumberModel, while null
            // passes through.
            setBindingPhoneNumberModel((BindingPhoneNumberModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBindingPhoneNumberModel(@Nullable BindingPhoneNumberModel BindingPhoneNumberModel) {
        // Only stores the model: it does not change the dirty flags or request a rebind.
        this.mBindingPhoneNumberModel = BindingPhoneNumberModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, since this binding tracks no observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flags, so after this hasPendingBindings returns false until
            // invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    /**
     * Field initializers run after the super constructor returns, so this all-ones value is set
     * before the constructor body's invalidateAll replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
