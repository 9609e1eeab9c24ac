// Stand-in for androidx.databinding:databinding-runtime (not served): DataBindingUtil. Bindings
// come from the app's generated androidx.databinding.DataBinderMapperImpl, which merges the app's
// and the libraries' mappers.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static DataBinderMapper sMapper = new DataBinderMapperImpl();

    /**
     * No DataBindingComponent is set for the app, so the generated classes get null.
     */
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    /**
     * Sets the layout as the activity's content and binds its root view.
     */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Only the last child is bound, while the library binds every child the layout added, as
        // an array of views, when it added more than one, as a merge root does.
        return bind(sDefaultComponent, contentView.getChildAt(contentView.getChildCount() - 1),
                layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
                                              int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
