// Stand-in for androidx.databinding:databinding-runtime (not served): ViewDataBinding, the base of
// the generated binding classes. It finds the layout's views for the binding (mapBindings, by the
// root's "layout/<name>_<n>" tag and the id-to-slot map), marks the root with its binding, and runs
// executeBindings on the main thread after requestRebind.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            executeBindings();
        }
    };

    /**
     * localFieldCount is the number of observable fields the binding tracks; the generated
     * classes here track none.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /**
     * Stores this binding as the root view's tag (the layout tag has been cleared by then).
     */
    protected void setRootTag(View view) {
        // Uses the view's plain tag, while the library keeps the binding under the
        // R.id.dataBinding tag key and leaves the plain tag free.
        view.setTag(this);
    }

    /**
     * The bindings run on the main thread once it gets to them.
     */
    protected void requestRebind() {
        mUIThreadHandler.removeCallbacks(mRebindRunnable);
        // Posts to the main Handler, while the library on newer Android waits for the next frame
        // through Choreographer and holds the rebind while a set lifecycle owner is not started.
        mUIThreadHandler.post(mRebindRunnable);
    }

    /**
     * Drops a rebind that has not run yet; the binding tracks no observables to let go of.
     */
    public void unbind() {
        mUIThreadHandler.removeCallbacks(mRebindRunnable);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
            int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // inflate returned the parent; the layout's root is the child just added.
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Returns numBindings slots: the root (its tag "layout/<name>_<n>" gives slot n) and each view
     * whose id viewsWithIds maps to a slot. The first view found for a slot keeps it.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
                                    boolean isRoot) {
        Object tag = view.getTag();
        boolean isBound = false;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
            String layoutTag = (String) tag;
            int index = Integer.parseInt(layoutTag.substring(layoutTag.lastIndexOf('_') + 1));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
            isBound = true;
        }
        // Inner views tagged binding_N and included layouts are not read here, while the library
        // maps such a tag to slot N and fills the include bindings.
        if (!isBound) {
            int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                mapBindings(viewGroup.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /**
     * Describes included layouts; no layout here includes one, so the generated classes pass null.
     */
    protected static class IncludedLayouts {
    }
}
