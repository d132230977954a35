package app.di;

/**
 * The view-model component's entry points: Hilt's view-model component and the view-model map
 * HiltViewModelFactory reads from it (zl.d_2, bm.a_2).
 */
public abstract class ComponentBase
        implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint {
}
