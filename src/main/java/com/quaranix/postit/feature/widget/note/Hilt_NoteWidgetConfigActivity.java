package com.quaranix.postit.feature.widget.note;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import app.capture2.ActivityInjector;
import app.ui2.FragmentContainerActivity;

/**
 * Base for the note widget's config screen (written by hand in the form Hilt generates): its
 * activity component, which its picker fragment's component comes from.
 */
public abstract class Hilt_NoteWidgetConfigActivity extends FragmentContainerActivity implements GeneratedComponentManagerHolder {

 private volatile ActivityComponentManager componentManager;

 private final Object componentManagerLock = new Object();

 public boolean injected = false;

 @SuppressWarnings("unchecked")
 public Hilt_NoteWidgetConfigActivity(Function0<?> fragmentProvider) {
  // The provider builds the hosted fragment (ContentViewFactory kind 18).
  super((Function0<? extends Fragment>) fragmentProvider);
  addOnContextAvailableListener(new ActivityInjector(this, 9));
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
