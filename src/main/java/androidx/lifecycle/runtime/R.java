package androidx.lifecycle.runtime;

/**
 * Helper class for accessing resources defined in this library.
 */
public final class R {
    private R() {}

    public static final class id {
        public static int view_tree_lifecycle_owner = 2131231755;

        private id() {}
    }
}
