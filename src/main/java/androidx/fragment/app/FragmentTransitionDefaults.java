package androidx.fragment.app;

/**
 * Fragment helpers that reach members of the fragment package.
 */
public final class FragmentTransitionDefaults {
    private FragmentTransitionDefaults() {
    }

    /**
     * The marker that makes a reenter, return or shared element return transition fall back to
     * its counterpart, as on a fresh fragment.
     */
    public static Object useDefaultTransition() {
        return Fragment.USE_DEFAULT_TRANSITION;
    }
}
