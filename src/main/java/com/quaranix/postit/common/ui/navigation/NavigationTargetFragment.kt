/*
 * Base for navigable fragments that take a parcelable result type I; subclasses create view models
 * and navigate, and may override the empty result and intent hooks. Both transition methods assert
 * the main thread, reset earlier transitions, and mark the root view as a transition group so it
 * animates as a single unit. They then install Z-axis MaterialSharedAxis transitions, forward or
 * backward.
 */
package com.quaranix.postit.common.ui.navigation

import android.os.Parcelable
import android.view.ViewGroup
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.common.ui.BaseFragment
import app.navigation.NavTarget
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.ui2.ParcelableBase
import app.support.AppUtils.Companion.assertMainThread

abstract class NavigationTargetFragment<I: Parcelable>(layoutId: String?, layout: Int) : BaseFragment(layoutId, layout) {

    abstract fun createViewModel(destination: Destination): FragmentTransitionData
    abstract fun navigateTo(destination: NavTarget, animated: Boolean)

    /**
     * Does nothing by default; null is passed through unchanged to overrides.
     */
    open fun onResultData(data: I?) {
    }

    fun applyForwardTransition() {
        assertMainThread()

        resetFragmentTransitions()

        (view as ViewGroup?)?.isTransitionGroup = true

        // Z-axis shared axis played forward; applyBackwardTransition plays it backward.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)

    }

    fun applyBackwardTransition() {
        assertMainThread()
        resetFragmentTransitions()

        (view as ViewGroup?)?.isTransitionGroup = true

        // false plays the shared axis backward, the mirror of applyForwardTransition.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
    }

    open fun handleIntentData(intentData: ParcelableBase) {
    }

}
