/*
 * Activity-retained Dagger component built from the singleton AppComponent. It owns one
 * ActivityRetainedLifecycle provider. On request it builds an ActivityComponent, passing itself
 * and the singleton component, so every activity component it builds shares both.
 */
package app.di;

import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ApplicationComponent extends ApplicationComponentBase implements ActivityComponentManager.ActivityComponentBuilderEntryPoint {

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
        // DoubleCheck keeps the first result, so every call on this component returns the same
        // lifecycle object.
        return provider.get();
    }

    /** Builds each activity's {@link ActivityComponent} (Hilt's activity component manager asks for it). */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        // A new builder per call. build uses whatever activity was set last (null if activity()
        // never ran) and makes a new ActivityComponent each time.
        return new ActivityComponentBuilder() {
            private Activity activity;

            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                this.activity = activity;
                return this;
            }

            @Override
            public dagger.hilt.android.components.ActivityComponent build() {
                return new ActivityComponent(singletonComponent, selfRef, activity);
            }
        };
    }
}
