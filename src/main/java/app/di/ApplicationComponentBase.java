/*
 * Member-less base that only declares the activity-retained component interfaces, including the
 * retained-lifecycle entry point ApplicationComponent implements.
 */
package app.di;

public abstract class ApplicationComponentBase
        implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
    public ApplicationComponentBase() {
        super();
    }
}
