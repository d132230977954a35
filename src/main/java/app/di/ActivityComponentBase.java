package app.di;

/**
 * Lists every activity-level entry and injector interface; the component must implement all of
 * them. The screens' injector interfaces of the first list are not in the build yet; each is added
 * back to the implements clause as its screen lands:
 * ch.a_2, ih.b_2, vh.a_2, ei.a_2, hi.d_2, si.a_2,
 * SurveyActivity_GeneratedInjector, zj.a_2, gk.a_2, hk.i_2,
 * jk.d_2, mk.a_2, zl.a_2, dagger.hilt.android.internal.managers.i_2,
 * bm.a_2
 */
public abstract class ActivityComponentBase implements ComponentMarker,
        dagger.hilt.android.components.ActivityComponent, dagger.hilt.internal.GeneratedComponent {
    public ActivityComponentBase() {
    }
}
