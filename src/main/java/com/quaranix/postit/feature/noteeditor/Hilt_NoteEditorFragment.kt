package com.quaranix.postit.feature.noteeditor

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.analytics.SharingAnalytics
import checks.StateChecks
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import components.GeneratedComponentOwner
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import app.lucid.FragmentComponentImpl
import app.measurement.TaggedHolder
import noteeditor.NoteEditorFragmentInjector
import pen.PenMode
import app.ui2.AppNavigator
import util.MathUtils
import viewmodels.ViewModelFactories

abstract class Hilt_NoteEditorFragment<I : Parcelable> : NavigationTargetFragment<I>(null, 0), GeneratedComponentOwner<Any?> {
  private var componentManager: ContextWrapper? = null

  private var isHiltContext: Boolean = false

  @Volatile
  private var componentHolder: FragmentComponentManager? = null

  private val componentLock: Any = Any()

  private var injected: Boolean = false

  final override fun onAttach(context: Context) {
    super.onAttach(context)
    ensureComponentManager()
    inject()
  }

  private fun ensureComponentManager() {
    if (componentManager == null) {
      componentManager = ViewComponentManager.createContextWrapper(super.getContext(), this)
      // This flag is read by getContext to decide whether it may still return the wrapper after
      // the base context has gone.
      isHiltContext = MathUtils.isGetContextFixDisabled(super.getContext())
    }
  }

  final override fun generatedComponent(): Any? {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check stops two threads from each creating a manager.
    if (componentHolder == null) {
      synchronized(componentLock) {
        if (componentHolder == null) {
          componentHolder = FragmentComponentManager(this)
        }
      }
    }
    return componentHolder!!.generatedComponent()
  }

  final override fun getContext(): Context? {
    // After detach the base context is null; null is returned then unless the flag allows
    // returning the cached wrapper.
    if (super.getContext() == null && !isHiltContext) {
      return null
    }
    ensureComponentManager()
    return componentManager
  }

  final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
    return ViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory())
  }

  fun inject() {
    // Both onAttach overloads call inject, so this flag keeps fields from being assigned twice.
    if (!injected) {
      injected = true
      val injector = this.generatedComponent() as NoteEditorFragmentInjector
      val fragment = this as NoteEditorFragment
      val fragmentComponent = injector as FragmentComponentImpl
      val singletonComponent = fragmentComponent.singletonComponent
      fragment.analytics = singletonComponent.sharingAnalyticsProvider.get() as SharingAnalytics
      fragment.drawingListener = fragmentComponent.activityComponent.appNavigatorProvider.get() as AppNavigator
      val penManagerProvider = singletonComponent.penManagerProvider
      val penManager: PenMode
      // Only on Samsung devices is the pen manager taken from the provider; elsewhere the default
      // mode is used, and a kind of 0 leaves no transition helper.
      penManager = if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
        penManagerProvider.get()!! as PenMode
      } else {
        PenMode.DEFAULT
      }
      val hostFragment = fragmentComponent.fragment
      val fragmentActivity: FragmentActivity = hostFragment.requireActivity()
      val lifeBinding: Lifecycle = hostFragment.lifecycle
      fragment.sharedTransitionHelper = when (penManager.kind) {
        0 -> null
        else -> TaggedHolder(fragmentActivity, lifeBinding)
      }
    }
  }

  final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val result: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
    // The inflater is cloned over a component-aware wrapper so views inflated by this fragment can
    // reach its component.
    return result.cloneInContext(ViewComponentManager.createContextWrapper(result, this))
  }

  final override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val contextManager: ContextWrapper? = componentManager
    // A retained fragment reattached to a different activity would keep a wrapper around the old
    // one, so that case fails here.
    StateChecks.checkState(
            contextManager == null || FragmentComponentManager.findActivity(contextManager) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    )
    ensureComponentManager()
    inject()
  }
}
