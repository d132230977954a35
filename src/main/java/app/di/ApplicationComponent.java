package app.di;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ApplicationComponent extends ApplicationComponentBase {

    public final ApplicationComponent selfRef = this;
    public final AppComponent singletonComponent;
    public final Provider<ActivityRetainedLifecycle> provider;

    public ApplicationComponent(AppComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
        // One provider built per application component and wrapped by DoubleCheck.
        this.provider = DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return provider.get();
    }
}
