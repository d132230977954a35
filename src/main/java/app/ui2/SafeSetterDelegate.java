package app.ui2;

/**
 * Setter wrapper that logs a NullPointerException from the superclass rather than letting it
 * propagate.
 */
public final class SafeSetterDelegate extends a1.c_2 {
    public SafeSetterDelegate(int id, Object lock) {
        super(id, lock);
    }

    @Override
    public void a(int flags) {
        try {
            super.a(flags);
        } catch (NullPointerException e) {
            yq.c_2.a.b(e);
        }
    }
}
