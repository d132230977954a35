package app.di;

/**
 * Declares the application-level interfaces the component exposes.
 */
public abstract class ApplicationComponentBase
        implements wl.a_2, dagger.hilt.android.internal.managers.a_2,
        dagger.hilt.android.internal.managers.f_2, bm.a_2 {
    public ApplicationComponentBase() {
        super();
    }
}
