package app.di;

import com.quaranix.postit.feature.surveys.SurveyActivity_GeneratedInjector;

/**
 * Lists every activity-level entry and injector interface; the component must implement all of
 * them.
 */
public abstract class ActivityComponentBase implements ComponentMarker, ch.a_2, ih.b_2,
        vh.a_2, ei.a_2, hi.d_2, si.a_2,
        SurveyActivity_GeneratedInjector, zj.a_2, gk.a_2, hk.i_2,
        jk.d_2, mk.a_2, zl.a_2, dagger.hilt.android.internal.managers.i_2,
        bm.a_2 {
    public ActivityComponentBase() {
    }
}
