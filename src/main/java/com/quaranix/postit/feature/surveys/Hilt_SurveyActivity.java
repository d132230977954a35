/*
 * Base class for the survey activity. It injects the locale helper and analytics fields from the
 * application component, and it owns a lazily built ActivityComponentManager. The constructor
 * registers an ActivityInjector as a context-available listener. onCreate fetches the saved-state
 * handle holder only when the application exposes a component, and onDestroy clears it if it was
 * fetched.
 */
package com.quaranix.postit.feature.surveys;

import android.os.Bundle;

import app.analytics.AnalyticsTracker;

import app.di.AppComponent;

import appsupport.AppLocaleManager;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import app.capture2.ActivityInjector;
import app.ui2.ScopedActivity;

public abstract class Hilt_SurveyActivity extends ScopedActivity implements GeneratedComponentManager<Object> {

 private volatile ActivityComponentManager componentManager;

 private SavedStateHandleHolder savedStateHandleHolder;

 private final Object componentManagerLock = new Object();

 /**
  * Makes inject idempotent; later calls return without touching the fields.
  */
 private boolean injected = false;

 public Hilt_SurveyActivity() {
  super(0);
  // Registered in the constructor so it fires once the activity's context becomes available.
  addOnContextAvailableListener(new ActivityInjector((SurveyActivity) this, 1));
 }

 public GeneratedComponentManager<Object> componentManager() {
  return activityComponentManager();
 }

 public ActivityComponentManager createComponentManager() {
  return new ActivityComponentManager(this);
 }

 @Override
 public final Object generatedComponent() {
  return activityComponentManager().generatedComponent();
 }

 public void inject() {
  if (!injected) {
   injected = true;
   // The fields come from the application's component (no activity component is built).
   AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
   // The locale helper is set before analytics, the same order as
   // SurveyActivity_MembersInjector.injectMembers.
   SurveyActivity_MembersInjector.injectLocaleHelper((SurveyActivity) this, (AppLocaleManager) sc.localeHelperProvider.get());
   SurveyActivity_MembersInjector.injectAnalytics((SurveyActivity) this, (AnalyticsTracker) sc.analyticsProvider.get());
  }
 }

 @Override
 public void onCreate(final Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // If the application is not a component manager, the holder stays null and onDestroy skips
  // clearing it.
  if (getApplication() instanceof GeneratedComponentManager) {
   savedStateHandleHolder = activityComponentManager().getSavedStateHandleHolder();
   // Extras are set only on an invalid holder, so a valid one keeps what it already has.
   if (savedStateHandleHolder.isInvalid()) {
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
  if (componentManager == null) {
   synchronized (componentManagerLock) {
    // Re-checked under the lock so only one manager is ever created.
    if (componentManager == null) {
     componentManager = createComponentManager();
    }
   }
  }
  return componentManager;
 }
}
