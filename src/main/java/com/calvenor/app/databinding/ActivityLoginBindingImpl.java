/*
 * Binds the login layout: the constructor gathers the layout's views into an array by id, hands
 * them to ActivityLoginBinding as typed fields, tags the root and schedules a first rebind. The
 * layout has no binding expressions, so executeBindings writes nothing and only clears
 * mDirtyFlags; setting the LoginModel stores it without any view update. All flag access is
 * synchronized on the binding.
 */
package com.calvenor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.LoginModel;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    /**
     * Null because the layout has no include tags to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to its slot in the bindings array, in layout order; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageView5, 1);
        sViewsWithIds.put(R.id.textView4, 2);
        sViewsWithIds.put(R.id.linearLayout, 3);
        sViewsWithIds.put(R.id.phone_number, 4);
        sViewsWithIds.put(R.id.img_cancel, 5);
        sViewsWithIds.put(R.id.linearLayout2, 6);
        sViewsWithIds.put(R.id.code, 7);
        sViewsWithIds.put(R.id.view2, 8);
        sViewsWithIds.put(R.id.sendCode, 9);
        sViewsWithIds.put(R.id.count_down, 10);
        sViewsWithIds.put(R.id.submit, 11);
        sViewsWithIds.put(R.id.linearLayout4, 12);
        sViewsWithIds.put(R.id.agree, 13);
        sViewsWithIds.put(R.id.textView5, 14);
        sViewsWithIds.put(R.id.service_tips, 15);
        sViewsWithIds.put(R.id.privacy_tips, 16);
        sViewsWithIds.put(R.id.linearLayout5, 17);
        sViewsWithIds.put(R.id.wechat_login, 18);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 19 here is the 18 mapped ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots reach the superclass in its parameter order, not in slot order: agree, at slot 13,
        // comes first as a CheckBox. Moving an id to a different slot must be matched both in the
        // map and here.
        super(bindingComponent, root, 0
            , (CheckBox) bindings[13]
            , (EditText) bindings[7]
            , (TextView) bindings[10]
            , (ImageView) bindings[1]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[3]
            , (ConstraintLayout) bindings[6]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[17]
            , (EditText) bindings[4]
            , (TextView) bindings[16]
            , (TextView) bindings[9]
            , (TextView) bindings[15]
            , (TextView) bindings[11]
            , (TextView) bindings[2]
            , (TextView) bindings[14]
            , (View) bindings[8]
            , (LinearLayout) bindings[18]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the tag removes the layout marker that mapBindings relied on.
        this.mboundView0.setTag(null);
        // setRootTag records this binding on the root so it can be found again from the view.
        setRootTag(root);
        // Runs last, once every field is set, since it can schedule executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so any earlier state becomes the one pending bit.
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
        // 3 is the generated BR id of LoginModel
        if (3 == variableId) {
            setLoginModel((LoginModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoginModel(@Nullable LoginModel LoginModel) {
        // No notify or requestRebind follows, and executeBindings writes nothing, so views never
        // refresh from this model.
        this.mLoginModel = LoginModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, so there is nothing to react
        // to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts all ones so the binding counts as dirty even before invalidateAll runs in the
     * constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
