/*
 * Attaches the note editor fragment to its dependency component and injects its fields once.
 * onAttach wraps the host context with FragmentComponentManager; getContext then returns that
 * wrapper, and the layout inflater uses it too. inject then pulls analytics, the navigator and an
 * optional pen session from the component onto the NoteEditorFragment. The component is created
 * lazily under a lock, and the injected flag makes repeated attach calls do nothing.
 */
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
import app.core.feature.input.peripheral.PeripheralManager
import app.di.FragmentComponent
import app.shape.IntentUtils
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.ui2.AppNavigator

abstract class Hilt_NoteEditorFragment<I : Parcelable> : NavigationTargetFragment<I>(null, 0), GeneratedComponentManager<Any?> {
  /**
   * Holds the wrapped context that getContext returns, created once by ensureComponentManager.
   */
  private var componentManager: ContextWrapper? = null

  /**
   * Taken from FragmentGetContextFix. When true, getContext keeps returning the wrapper even after
   * the base context is gone.
   */
  private var isHiltContext: Boolean = false

  @Volatile
  private var componentHolder: FragmentComponentManager? = null

  private val componentLock: Any = Any()

  private var injected: Boolean = false

  /**
   * Both onAttach overloads can run for one attach. The null check in ensureComponentManager and
   * the flag in inject keep the work to a single pass.
   */
  final override fun onAttach(context: Context) {
    super.onAttach(context)
    ensureComponentManager()
    inject()
  }

  private fun ensureComponentManager() {
    if (componentManager == null) {
      componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this)
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
    }
  }

  final override fun generatedComponent(): Any {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check stops two threads from each making a component.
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
    // Before attach, and after detach unless the flag is set, this returns null instead of the
    // wrapper.
    if (super.getContext() == null && !isHiltContext) {
      return null
    }
    ensureComponentManager()
    return componentManager
  }

  final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
    get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

  fun inject() {
    if (!injected) {
      injected = true
      // The cast requires this to be a NoteEditorFragment; any other subclass throws
      // ClassCastException here.
      val fragment = this as NoteEditorFragment
      val fragmentComponent = this.generatedComponent() as FragmentComponent
      val singletonComponent = fragmentComponent.singletonComponent
      fragment.analytics = singletonComponent.analyticsProvider.get() as SharingAnalytics
      fragment.appNavigator = fragmentComponent.activityComponent.appNavigatorProvider.get() as AppNavigator
      val penManagerProvider = singletonComponent.penManagerProvider
      // Only on Samsung devices is the pen manager taken from the provider; elsewhere there is no
      // pen, and no session of it.
      val penManager: PeripheralManager? = if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
        penManagerProvider.get()!!
      } else {
        null
      }
      // The pen session is bound to the host fragment's activity and lifecycle; requireActivity
      // throws if there is no activity.
      val hostFragment = fragmentComponent.fragment
      val fragmentActivity: FragmentActivity = hostFragment.requireActivity()
      val lifeBinding: Lifecycle = hostFragment.lifecycle
      fragment.peripheral = penManager?.createSession(fragmentActivity, lifeBinding)
    }
  }

  final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
    val result: LayoutInflater = super.onGetLayoutInflater(savedInstanceState)
    // Views inflated through this inflater see the component-wrapped context.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this))
  }

  final override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    val contextManager: ContextWrapper? = componentManager
    // Attaching again to a different activity fails this check, while a reattach to the same
    // activity passes.
    IntentUtils.checkState(
            contextManager == null || FragmentComponentManager.findActivity(contextManager) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
    )
    ensureComponentManager()
    inject()
  }
}
