package android.databinding;

/**
 * The binding compiler's per-app component interface. No layout binds through an instance
 * adapter, so it declares nothing; the bindings pass null.
 */
public interface DataBindingComponent {
}
