package app.di;

import androidx.fragment.app.Fragment;

import com.quaranix.postit.feature.productlisting.ui.ProductListingFragment;
import com.quaranix.postit.feature.productlisting.ui.ProductListingFragment_GeneratedInjector;
import com.quaranix.postit.feature.productlisting.ui.ProductListingFragment_MembersInjector;

import appsupport.AppLocaleManager;
import coil.ImageLoader;
import cloudsync.conflict.ConflictResolutionDialogFragmentComponent;
import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.internal.DoubleCheck;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

/**
 * The fragment component: it implements the injector interface of every screen fragment. The
 * screens' injector interfaces not in the build yet are added back to the implements clause as
 * their screens land (each Hilt_ fragment casts generatedComponent() to its own):
 * yg.h_2, yg.x_2, v0_2, ch.p_2, gh.h_2, ih.p_2, kh.i_2, rh.j_2, th.f_2,
 * th.p_2, i0_2, gi.c_2, gi.w_2, gi.z_2, l0_2, ji.a_2, ji.j_2, ji.m_2, ji.a0_2, ki.o_2, mi.h_2, q0_2, si.e_2,
 * si.j_2, si.o_2, wi.d_2, xi.d_2, yi.c_2, aj.i_2, ej.h_2, ej.q0_2,
 * q1_2, f2_2, i2_2, fj.c_2, hj.r_2, jj.i_2, jj.v_2, lj.e_2, nj.d_2, pj.d_2, qj.f_2, sj.d_2, sj.m_2, uj.b_2,
 * uj.d_2, uj.h_2, uj.u_2, uj.x_2, vj.i_2, wj.d_2, bk.x_2, ck.e_2, gk.b_2, lk.i_2, zl.b_2, bm.a_2
 */
public final class FragmentComponent implements dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.internal.GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint,
        ProductListingFragment_GeneratedInjector, ConflictResolutionDialogFragmentComponent {

    public final AppComponent singletonComponent;
    public final ApplicationComponent applicationComponent;
    public final ActivityComponent activityComponent;
    public final Fragment fragment;
    public final Provider providerD;
    public final Provider providerHolderOneProvider;
    public final Provider providerF;
    public final Provider providerG;
    public final Provider providerH;
    public final Provider providerI;
    public final SwitchingProvider reviewPrompterProvider;
    public final Provider providerK;
    public final Provider providerL;
    /** The library's presenter (LibraryFragment.presenter), one for each library fragment. */
    public final Provider boardItemProvider;

    public FragmentComponent(AppComponent singletonComponent, ApplicationComponent applicationComponent, ActivityComponent activityComponent, Fragment fragment) {
        this.singletonComponent = singletonComponent;
        this.applicationComponent = applicationComponent;
        this.activityComponent = activityComponent;
        this.fragment = fragment;
        // Indices 0 and 6 are wrapped with DoubleCheck, the rest with SingleCheck; the index picks what
        // each provider builds, so indices must stay unique.
        providerD = DoubleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 0));
        providerHolderOneProvider = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 2));
        providerF = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 3));
        providerG = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 1));
        providerH = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 4));
        providerI = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 5));
        // Index 7 is kept unwrapped, so every get goes straight to the SwitchingProvider.
        reviewPrompterProvider = new SwitchingProvider(singletonComponent, activityComponent, this, 7);
        providerK = DoubleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 6));
        providerL = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 8));
        boardItemProvider = SingleCheck.provider(new SwitchingProvider(singletonComponent, activityComponent, this, 9));
    }

    @Override
    public final void injectProductListingFragment(ProductListingFragment fragment) {
        AppComponent sc = this.singletonComponent;
        // The analytics field is set directly, while the other two members go through the members
        // injector.
        fragment.analytics = sc.analyticsProvider.get();
        ProductListingFragment_MembersInjector.injectLocaleHelper(fragment, (AppLocaleManager) sc.localeHelperProvider.get());
        ProductListingFragment_MembersInjector.injectImageLoader(fragment, (ImageLoader) sc.imageLoaderProvider.get());
    }

    /** The conflict dialog has nothing to inject; its view model comes from the view model component. */
    @Override
    public final void injectConflictResolutionDialogFragment(ConflictResolutionDialogFragment fragment) {
    }

    /** The fragment's view models come from the same factory as its activity's. */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return activityComponent.getHiltInternalFactoryFactory();
    }
}
