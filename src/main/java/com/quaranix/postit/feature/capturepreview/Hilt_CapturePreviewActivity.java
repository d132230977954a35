package com.quaranix.postit.feature.capturepreview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import app.capture2.ActivityInjector;
import app.ui2.FragmentContainerActivity;

/**
 * Base for the capture preview screen (written by hand in the form Hilt generates): its
 * activity component, which its fragment's component and the navigator come from.
 */
public abstract class Hilt_CapturePreviewActivity extends FragmentContainerActivity implements GeneratedComponentManagerHolder {

 private volatile ActivityComponentManager componentManager;

 private final Object componentManagerLock = new Object();

 public boolean injected = false;

 public Hilt_CapturePreviewActivity(Class<? extends Fragment> fragmentClass) {
  super(fragmentClass);
  addOnContextAvailableListener(new ActivityInjector(this, 8));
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
