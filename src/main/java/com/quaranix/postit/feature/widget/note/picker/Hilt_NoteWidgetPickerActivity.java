package com.quaranix.postit.feature.widget.note.picker;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import app.capture2.ActivityInjector;
import app.ui2.ScopedActivity;

/**
 * Base for the note widget's full note picker (written by hand in the form Hilt generates): its
 * activity component, which the navigator and the library's component come from.
 */
public abstract class Hilt_NoteWidgetPickerActivity extends ScopedActivity implements GeneratedComponentManagerHolder {

 private volatile ActivityComponentManager componentManager;

 private final Object componentManagerLock = new Object();

 public boolean injected = false;

 public Hilt_NoteWidgetPickerActivity(int layoutRes) {
  super(layoutRes);
  addOnContextAvailableListener(new ActivityInjector(this, 10));
 }

 @Override
 public final GeneratedComponentManager<Object> componentManager() {
  return activityComponentManager();
 }

 @Override
 public final Object generatedComponent() {
  return activityComponentManager().generatedComponent();
 }

 public final ActivityComponentManager activityComponentManager() {
  // Double-checked on the volatile field; the manager is created at most once.
  if (componentManager == null) {
   synchronized (componentManagerLock) {
    if (componentManager == null) {
     componentManager = new ActivityComponentManager(this);
    }
   }
  }
  return componentManager;
 }
}
