/*
 * Base activity that sets up its dependency component and saved-state holder. The constructor
 * registers an ActivityInjector to run once a context is available. activityComponentManager
 * builds the component manager on first call, at most once, under a lock. onCreate keeps the
 * manager's SavedStateHandleHolder when the application holds a component, and onDestroy clears
 * it.
 */
package com.quaranix.postit;

import android.os.Bundle;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import app.capture2.ActivityInjector;

import com.quaranix.postit.app.StartupActivity;

/**
 * Base for the main activity: creates its component lazily and fills its fields through the
 * activity injector once a context is available.
 */
public abstract class Hilt_MainActivity extends StartupActivity implements GeneratedComponentManagerHolder {

 /**
  * Volatile, so the unlocked first check in activityComponentManager sees a fully set manager.
  */
 private volatile ActivityComponentManager componentManager;

 private SavedStateHandleHolder savedStateHandleHolder;

 private final Object componentManagerLock = new Object();

 public boolean injected = false;

 public Hilt_MainActivity() {
  super();
  addOnContextAvailableListener(new ActivityInjector((MainActivity) this, 4));
 }

 @Override
 public final GeneratedComponentManager<Object> componentManager() {
  return activityComponentManager();
 }

 public ActivityComponentManager createComponentManager() {
  return new ActivityComponentManager(this);
 }

 @Override
 public final Object generatedComponent() {
  return activityComponentManager().generatedComponent();
 }

 @Override
 public void onCreate(final Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Without an application component the holder stays null, and onDestroy then has nothing to
  // clear.
  if (getApplication() instanceof GeneratedComponentManager) {
   savedStateHandleHolder = activityComponentManager().getSavedStateHandleHolder();
   if (savedStateHandleHolder.isInvalid()) {
    // Only an invalid holder takes the default creation extras; a valid one keeps its own.
    savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
   }
  }
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
  SavedStateHandleHolder handleHolder = savedStateHandleHolder;
  if (handleHolder != null) {
   handleHolder.clear();
  }
 }

 public final ActivityComponentManager activityComponentManager() {
  // Checked twice: the outer check skips the lock once the manager exists, and the inner one stops
  // two racing threads from both creating it.
  if (componentManager == null) {
   synchronized (componentManagerLock) {
    if (componentManager == null) {
     componentManager = createComponentManager();
    }
   }
  }
  return componentManager;
 }
}
