package androidx.databinding;

/**
 * The binding component the data binding compiler generates for an app. This app's layouts bind
 * no adapters, so it has no members; the binding classes only pass it on.
 */
public interface DataBindingComponent {
}
