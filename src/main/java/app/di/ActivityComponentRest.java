package app.di;

import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel_HiltModules;
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.quaranix.postit.feature.surveys.SurveyActivity;
import com.quaranix.postit.feature.surveys.SurveyActivity_MembersInjector;

import app.analytics.Analytics;

/**
 * The members of {@link ActivityComponent} that wait on their parts: the view model key map (the
 * view models and the Hilt view model factory are not in the build yet) and the survey screen's
 * injector (WIDGETS). Move each back into ActivityComponent as its part lands.
 */
abstract class ActivityComponentRest extends ActivityComponentBase {
    AppComponent singletonComponent;
    ApplicationComponent applicationComponent;

    public final r5.l_2 provideLazyClassMap() {
        // The size checked here matches the builder capacity below; keep both in step with the
        // number of entries.
        oc.b_2.h(20, "expectedSize");
        // Map keyed by view model class names.
        cc.g builder = new cc.g(20);
        builder.i("uj.s", Boolean.TRUE);
        builder.i("wj.i", Boolean.TRUE);

        builder.i("yg.b2", Boolean.TRUE);
        builder.i("ch.k0", Boolean.TRUE);
        builder.i("kh.k", Boolean.TRUE);
        builder.i("rh.k", Boolean.TRUE);
        builder.i("ej.l1", Boolean.TRUE);
        builder.i("vj.p", Boolean.TRUE);
        builder.i("th.c0", Boolean.TRUE);
        builder.i("hj.o0", Boolean.TRUE);
        builder.i("gi.n", Boolean.TRUE);
        builder.i("jj.d0", Boolean.TRUE);
        builder.i("ji.f", Boolean.TRUE);
        builder.i("ki.y", Boolean.TRUE);
        builder.i("oi.u1", Boolean.TRUE);
        builder.i("lk.q", Boolean.TRUE);
        // This entry's value comes from the module rather than Boolean.TRUE.
        builder.i(ProductListingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProductListingViewModel_HiltModules.KeyModule.provide());
        builder.i("nj.i", Boolean.TRUE);
        builder.i("bk.i0", Boolean.TRUE);
        builder.i("sj.f0", Boolean.TRUE);
        cc.s_2 symbolTable = builder.c();
        cm.d_2 mapComponent = new cm.d_2(symbolTable);

        // The map is wrapped twice: first over the singleton and application components, then over
        // the key map.
        r5.l_2 lazyMapImpl = new r5.l_2(singletonComponent, 7, applicationComponent);
        r5.l_2 lazyMapFinal = new r5.l_2(mapComponent, 27, lazyMapImpl);
        return lazyMapFinal;
    }

    public final void injectSurveyActivity(SurveyActivity activity) {
        AppComponent sc = this.singletonComponent;
        // Both values come from singleton-scoped providers, so every injected activity gets the
        // same instances.
        SurveyActivity_MembersInjector.injectLocaleHelper(activity, (w7.j_2) sc.localeHelperProvider.get());
        SurveyActivity_MembersInjector.injectAnalytics(activity, (Analytics) sc.analyticsProvider.get());
    }
}
