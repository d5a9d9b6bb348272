package androidx.databinding;

/**
 * Normally written by the data-binding compiler into the app: the component that binding
 * adapters would be reached through. The app's layouts use no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
