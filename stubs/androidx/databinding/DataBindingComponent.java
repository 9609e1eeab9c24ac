// Stand-in for androidx.databinding:databinding-runtime (not served): DataBindingComponent.
// The app declares no binding adapters, so the component carries nothing; the generated classes
// only pass it along (DataBindingUtil.getDefaultComponent() gives null).
package androidx.databinding;

public interface DataBindingComponent {
}
