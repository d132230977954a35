package app.di;

import javax.inject.Provider;

/**
 * The fragment component's provider: its id picks the binding, and the view factories
 * (ProviderHolderOne/Two/Three) reach the singleton, activity and fragment components through it.
 */
public final class SwitchingProvider<T> implements Provider<T> {
    public final AppComponent singletonComponent;
    public final ActivityComponent activityModule;
    public final FragmentComponent fragmentModule;
    public final int id;

    public SwitchingProvider(AppComponent singletonComponent, ActivityComponent activityModule, FragmentComponent fragmentModule, int id) {
        this.singletonComponent = singletonComponent;
        this.activityModule = activityModule;
        this.fragmentModule = fragmentModule;
        this.id = id;
    }

    @Override
    public T get() {
        // The fragment bindings come with the fragment component's screens; none is in the build yet.
        throw new AssertionError(id);
    }
}
