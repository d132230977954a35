package app.di;

import app.review.ReviewPrompter;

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
    @SuppressWarnings("unchecked")
    public T get() {
        switch (id) {
            case 2:
                // The board screen's BoardView factory (BoardFragment.viewFactory).
                return (T) new ProviderHolderOne(this);
            case 7:
                // Unscoped: each screen that asks gets its own prompter over the app's settings.
                return (T) new ReviewPrompter(singletonComponent.appInfoProvider.get(), singletonComponent.analyticsProvider.get(),
                        singletonComponent.settingsRepositoryProvider.get());
            case 9:
                return (T) new app.library.LibraryPresenter(singletonComponent.boardOperationsProvider.get(),
                        singletonComponent.applicationScopeProvider.get(), singletonComponent.boardSynchronizerRepositoryProvider.get(),
                        singletonComponent.syncControllerProvider.get(), singletonComponent.accountsRepositoryProvider.get(),
                        singletonComponent.settingsRepositoryProvider.get(), (app.analytics.SharingAnalytics) singletonComponent.analyticsProvider.get(),
                        singletonComponent.apiClientProvider.get(), singletonComponent.okHttpClientProvider.get());
            default:
                // The other fragment bindings come with their screens.
                throw new AssertionError(id);
        }
    }
}
