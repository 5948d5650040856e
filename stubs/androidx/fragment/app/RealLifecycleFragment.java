// Stand-in for androidx.fragment.app.RealLifecycleFragment (third-party helper jar, not AndroidX): a small working replacement written from this app's calls.
package androidx.fragment.app;

/**
 * The app's fragments extend it and use only the plain androidx Fragment lifecycle.
 */
public class RealLifecycleFragment extends Fragment {
}
