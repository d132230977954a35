/*
 * Per-activity Dagger component that ApplicationComponent builds for each activity. It keeps the
 * singleton and application components and the activity, and creates its activity-level providers
 * once, in the constructor. It also hands out fragment components and view-model factories. Each
 * FragmentComponent gets this component as its parent. Each view model is built in a new
 * ViewModelComponent that receives the singleton and application components and a saved-state
 * handle, but not the activity.
 */
package app.di;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityComponent extends ActivityComponentBase implements FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint {

    public final AppComponent singletonComponent;
    public final ApplicationComponent applicationComponent;
    /**
     * Field initializers run before the constructor body, so selfRef is already set when the
     * providers below receive it.
     */
    public final ActivityComponent selfRef = this;
    public final Activity activity;

    public final ComponentProvider providerOne;
    public final ComponentProvider providerTwo;
    public final ComponentProvider providerThree;
    public final ComponentProvider providerFour;
    public final ComponentProvider providerFive;
    public final Provider appNavigatorProvider;
    public final Factory emptyOptionalFactory;
    public final Factory sharedEmptyOptionalFactory;

    public ActivityComponent(AppComponent singletonComponent, ApplicationComponent applicationComponent, Activity activity) {
        this.singletonComponent = singletonComponent;
        this.applicationComponent = applicationComponent;
        this.activity = activity;
        // The fourth argument is 0 for every provider in this component, against 1 in
        // ViewModelComponent; the index is the only other argument that differs between fields.
        providerOne = new ComponentProvider(singletonComponent, selfRef, 1, 0);
        providerTwo = new ComponentProvider(singletonComponent, selfRef, 2, 0);
        providerThree = new ComponentProvider(singletonComponent, selfRef, 3, 0);
        providerFour = new ComponentProvider(singletonComponent, selfRef, 4, 0);
        // Index 0 is wrapped by DoubleCheck.provider, unlike the others, which are used bare.
        appNavigatorProvider = DoubleCheck.provider(new ComponentProvider(singletonComponent, selfRef, 0, 0));
        providerFive = new ComponentProvider(singletonComponent, selfRef, 5, 0);
        // Both fields point at the one factory held by EmptyOptionalHolder, so every activity
        // component hands out the same empty Optional.
        emptyOptionalFactory = EmptyOptionalHolder.EMPTY_OPTIONAL;
        sharedEmptyOptionalFactory = emptyOptionalFactory;
    }

    /** Builds each Hilt fragment's {@link FragmentComponent} (Hilt's fragment component manager asks for it). */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // A new builder per call. fragment stays null until fragment() runs, and build passes
        // whatever is set at that moment, so fragment must come before build. Each build makes a
        // new FragmentComponent with this component as its parent.
        return new FragmentComponentBuilder() {
            private Fragment fragment;

            @Override
            public FragmentComponentBuilder fragment(Fragment fragment) {
                this.fragment = fragment;
                return this;
            }

            @Override
            public dagger.hilt.android.components.FragmentComponent build() {
                return new FragmentComponent(singletonComponent, applicationComponent, selfRef, fragment);
            }
        };
    }

    /**
     * The default view-model factory of this activity and its fragments: the Hilt view models are
     * built in a {@link ViewModelComponent} per view model, the others by the delegate factory.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // One builder object serves every view model this factory makes. Each savedStateHandle
        // call overwrites the stored handle and build reads the latest one, so every
        // savedStateHandle call must be followed by its own build before the next.
        // hiltViewModelKeys lists the classes routed to the view-model component.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ViewModelComponent.hiltViewModelKeys(), new ViewModelComponentBuilder() {
            private SavedStateHandle savedStateHandle;

            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                this.savedStateHandle = handle;
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.ViewModelComponent build() {
                return new ViewModelComponent(singletonComponent, applicationComponent, savedStateHandle);
            }
        });
    }
}
