/*
 * Base fragment that tracks whether it is started, hands out coroutine scopes tied to its
 * lifecycle, logs one analytics screen view per visit, styles the window's system bars from theme
 * attributes, and lets only one new screen launch at a time. The isLaunchingNewScreen flag is
 * shared by every pushFragment overload, both startActivity overrides and launchSafely: each
 * returns early while the flag is set and sets it when it launches. onStart, onResume and onStop
 * clear it again. The factory-based push overloads create a fragment and hand it to
 * pushFragment(Fragment, ...), which commits a replace on the parent FragmentManager. Transitions
 * are cleared in onDestroyView and re-applied in onViewCreated when hasGenericTransition is set;
 * that flag and logScreenView survive recreation through the saved-state Bundle.
 */
package com.quaranix.postit.common.ui

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.fragment.app.FragmentTransitionDefaults
import androidx.lifecycle.Lifecycle
import whatsnew.ClickHandler
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.fragment.FragmentFactory
import app.fragment.FragmentHost
import app.content.ErrorReporter
import app.shape.MathUtils
import app.support.AppUtils.Companion.assertMainThread
import app.ui2.FragmentTransactionAction
import app.ui2.ScopedActivity
import app.ui2.StartedScopeProvider
import app.ui2.StartedStateProvider
import app.ui2.ViewBindingProperty
import app.ui2.WindowBarsHelper

/**
 * A null analyticsScreenName means no screen view is ever logged. contentLayoutId is inflated by
 * Fragment only when no viewBindingProperty supplies the view.
 */
@Suppress("TooManyFunctions")
abstract class BaseFragment(
    open val analyticsScreenName: String?,
    @LayoutRes contentLayoutId: Int,
) : Fragment(contentLayoutId), StartedStateProvider {

    /**
     * Must be assigned before the first onResume that logs a screen view. The logging coroutine
     * casts it to AnalyticsTracker, so the cast fails if it is any other SharingAnalytics.
     */
    lateinit var analytics: SharingAnalytics

    /**
     * Whether this fragment, or its activity, is currently launching a new screen.
     */
    var isLaunchingNewScreen = false
        set(value) {
            // Only this fragment's own flag is stored here. The getter also reports true while a
            // ScopedActivity host is launching an activity, so setting false here cannot clear the
            // activity's state.
            field = value
        }
        get() = field || (activity as? ScopedActivity)?.isLaunchingActivity == true

    /**
     * True only between onStart and onStop; updateSystemBars and isStarted() both read it.
     */
    private var isStarted = false

    // Can only be set once, before the view is created; it then follows the view lifecycle owner.
    var viewBindingProperty: ViewBindingProperty<*>? = null
        set(value) {
            // The value must be non-null and may be set only once, and only before the view
            // exists, so the observer below sees every view lifecycle owner from the first one on.
            require(value != null)
            check(field == null)
            check(view == null) { "You cannot set the binding property after the view is created" }
            field = value
            // Forwards each view lifecycle owner change to the binding property for the rest of
            // the fragment's life.
            viewLifecycleOwnerLiveData.observeForever { owner ->
                value.onViewLifecycleOwnerChanged(owner)
            }
        }

    /**
     * Receives this fragment and supplies the started, created, resumed and view-created scopes
     * below.
     */
    private val coroutinesHelper = StartedScopeProvider(this)
    /**
     * When true, the next onResume logs a screen view and then sets it back to false.
     */
    private var logScreenView = true
    /**
     * Set by applyGenericTransition; cleared by resetFragmentTransitions and onStart.
     */
    var hasGenericTransition: Boolean = false
        private set

    /**
     * Scope that is cancelled when the fragment stops.
     */
    open val startedScope: CoroutineScope
        get() = coroutinesHelper.startedScope

    /**
     * Final, so callers always see the same flag that updateSystemBars uses.
     */
    final override fun isStarted(): Boolean {
        return isStarted
    }

    /**
     * Passes now and allowStateLoss unchanged to FragmentTransactionAction, together with this
     * view and fragment, and hands that to a ClickHandler along with the fragment lifecycle and
     * the STARTED state.
     */
    fun View.onClickFragmentTransaction(
        now: Boolean = false,
        allowStateLoss: Boolean = false,
        body: FragmentTransaction.() -> Unit
    ) {
        setOnClickListener(
            ClickHandler(
                this@BaseFragment.lifecycle,
                Lifecycle.State.STARTED,
                FragmentTransactionAction(this, this@BaseFragment, allowStateLoss, now, body)
            )
        )
    }

    /**
     * Scope of this fragment once it's created that lasts until the fragment is destroyed.
     */
    open val createdScope: CoroutineScope
        get() = coroutinesHelper.createdScope

    /**
     * Scope that lasts while this fragment is resumed. It is cancelled right away when the
     * fragment isn't resumed.
     */
    open val resumedScope: CoroutineScope
        get() = coroutinesHelper.resumedScope

    /**
     * Scope that lasts as long as this fragment's view exists and is cancelled otherwise.
     */
    open val viewCreatedScope: CoroutineScope
        get() = coroutinesHelper.viewCreatedScope

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no saved state, as on first creation, the field defaults stay. A missing key also
        // falls back to the current value.
        hasGenericTransition =
            savedInstanceState?.getBoolean(STATE_HAS_GENERIC_TRANSITION, hasGenericTransition)
                ?: hasGenericTransition
        logScreenView =
            savedInstanceState?.getBoolean(STATE_LOG_SCREEN_VIEW, logScreenView) ?: logScreenView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the binding property's view when one is set, and otherwise lets Fragment inflate
        // contentLayoutId.
        return viewBindingProperty?.createView(inflater, container)
            ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()

        createdScope.cancel()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()

        // Transitions are reset here because onViewCreated reports any transition already present
        // on the new view. Subclasses must set theirs after super.onViewCreated.
        viewCreatedScope.cancel()

        clearTransitions()

        // On rotation isChangingConfigurations is true, so the result is false and the recreated
        // view does not log again. When the view is destroyed for any other reason, such as being
        // replaced on the back stack, the result is true and the next resume logs.
        logScreenView = !requireActivity().isChangingConfigurations
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        isLaunchingNewScreen = false

        val screenName = analyticsScreenName
        // The flag is cleared at once, not inside the coroutine, so repeated resumes cannot queue
        // duplicate events. If the fragment pauses before the coroutine runs, resumedScope may
        // cancel the event.
        if (screenName != null && logScreenView) {
            resumedScope.launch {
                (analytics as AnalyticsTracker).trackEvent(
                    AnalyticsEvent(screenName, getScreenViewParameters())
                )
            }
            logScreenView = false
        }
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_HAS_GENERIC_TRANSITION, hasGenericTransition)
        // Stores false during a configuration change, for the same reason as in onDestroyView.
        outState.putBoolean(
            STATE_LOG_SCREEN_VIEW,
            logScreenView && !requireActivity().isChangingConfigurations,
        )
    }

    @CallSuper
    override fun onStart() {
        super.onStart()

        // Reaching STARTED again means any earlier launch has finished. isStarted must be set
        // before updateSystemBars, which does nothing while it is false.
        isStarted = true
        isLaunchingNewScreen = false
        hasGenericTransition = false

        updateSystemBars()
    }

    @CallSuper
    override fun onStop() {
        super.onStop()

        isLaunchingNewScreen = false
        isStarted = false

        // Cancels the started scope.
        startedScope.cancel()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only reports the problem, so the fragment keeps running.
        if (enterTransition != null ||
            exitTransition != null ||
            returnTransition != null ||
            reenterTransition != null ||
            sharedElementEnterTransition != null ||
            sharedElementReturnTransition != null
        ) {
            ErrorReporter.report(
                IllegalStateException(
                    "Fragment $this has set up fragment transitions in onCreate " +
                        "which is not supported and must be done after calling " +
                        "super.onViewCreated since they are cleared in onDestroyView"
                )
            )
        }

        // Requests insets again so the newly laid out view has them dispatched.
        ViewGeometry.layoutBehindSystemBars(view)
        view.requestApplyInsets()
        // Covers a view recreated after hasGenericTransition was restored from saved state, or set
        // while no view existed.
        if (hasGenericTransition) {
            // Re-apply the generic transition to the new view
            applyGenericTransition()
        }
    }

    /**
     * These theme defaults call requireView, so they are read only when a view exists;
     * updateSystemBars checks for one first.
     */
    open val statusBarColor: Int
        get() = MathUtils.getThemeColor(requireView().context, android.R.attr.statusBarColor)

    open val windowLightStatusBar: Boolean
        get() = MathUtils.getThemeBoolean(requireView().context, android.R.attr.windowLightStatusBar)

    open val navigationBarColor: Int
        get() = MathUtils.getThemeColor(requireView().context, android.R.attr.navigationBarColor)

    /**
     * Reads an app-defined attribute, not a platform one.
     */
    open val windowLightNavigationBar: Boolean
        get() = MathUtils.getThemeBoolean(requireView().context, R.attr.lightNavigationBar)

    open val navigationBarDividerColor: Int
        get() = MathUtils.getThemeColor(requireView().context, android.R.attr.navigationBarDividerColor)

    /**
     * Checks the API level first, so the theme is read only on Q and above.
     */
    open val enforceNavigationBarContrast: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                MathUtils.getThemeBoolean(requireView().context, android.R.attr.enforceNavigationBarContrast)

    open fun updateSystemBars() {
        // Does nothing before onStart, after onStop or without a view. Subclasses call it again
        // when an overridden color changes.
        if (isStarted && view != null) {
            activity
                ?.window
                ?.let { window -> WindowBarsHelper.applyBarStyle(
                    window,
                    statusBarColor,
                    navigationBarColor,
                    navigationBarDividerColor,
                    enforceNavigationBarContrast,
                    windowLightStatusBar,
                    windowLightNavigationBar,
                ) }
        }
    }

    @CallSuper
    open fun onWindowFocusChanged(hasFocus: Boolean) {
        // A fragment that is not added forwards nothing.
        if (!isAdded) {
            return
        }

        // Recurses into child BaseFragments, and each one checks its own isAdded.
        val fragments = childFragmentManager.fragments
        fragments.forEach {
            (it as? BaseFragment)?.onWindowFocusChanged(hasFocus)
        }
    }

    /**
     * Pushes a new fragment
     *
     * @return `true` if the fragment was actually pushed, `false` if a new screen is already
     * being launched or if the [contract] yielded `null`
     */
    fun pushFragment(
        contract: FragmentFactory<Any?, *>,
        tag: String? = null,
        backStackName: String? = null,
    ): Boolean {
        // Delegates to the generic overload with a null input.
        return pushFragment(contract, null, tag, backStackName)
    }

    /**
     * Clears the fragment transitions, including the generic one.
     */
    @CallSuper
    open fun resetFragmentTransitions() {
        assertMainThread()

        clearTransitions()
        // Clearing the flag also stops onViewCreated from re-applying the generic transition.
        hasGenericTransition = false
    }

    override fun startActivity(intent: Intent) {
        // Goes through the two-argument override, so both entry points share one guard.
        if (isLaunchingNewScreen) {
            return
        }
        startActivity(intent, null)
        isLaunchingNewScreen = true
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        if (isLaunchingNewScreen) {
            return
        }
        // The flag is set only after super returns, so if super throws, the flag stays false.
        super.startActivity(intent, options)
        isLaunchingNewScreen = true
    }

    fun applyGenericTransition() {
        assertMainThread()

        // Clears shared-element callbacks and transitions first. The flag is set even without a
        // view, so onViewCreated applies the transition later.
        clearTransitions()
        hasGenericTransition = true
        if (view != null) {
            (view as ViewGroup?)?.isTransitionGroup = true
            enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
            returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
            exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
            reenterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        }
    }

    /**
     * Resets the fragment transitions and shared element callbacks to their defaults.
     */
    fun clearTransitions() {
        assertMainThread()

        exitTransition = null
        reenterTransition = FragmentTransitionDefaults.useDefaultTransition()
        setExitSharedElementCallback(null)
        enterTransition = null
        returnTransition = FragmentTransitionDefaults.useDefaultTransition()
        sharedElementEnterTransition = null
        sharedElementReturnTransition = FragmentTransitionDefaults.useDefaultTransition()
        setEnterSharedElementCallback(null)
        // Restores the overlap setting and turns grouping back off.
        allowEnterTransitionOverlap = true
        (view as ViewGroup?)?.isTransitionGroup = false
    }

    fun <I> pushFragment(
        contract: FragmentFactory<I, *>,
        input: I,
        tag: String? = null,
        backStackName: String? = null,
    ): Boolean {
        assertMainThread()

        if (isLaunchingNewScreen) {
            return false
        }
        // A null fragment from the factory returns false without setting the launch flag.
        val fragment = contract.createFragment(input) ?: return false
        return pushFragment(fragment, tag, backStackName)
    }

    fun pushFragment(
        listener: FragmentHost,
        backStackName: String? = null,
    ): Boolean {
        return pushFragment(listener, null, backStackName)
    }

    /**
     * Pushes a new fragment
     *
     * @return `true` if the fragment was actually pushed, `false` if a new screen is already
     * being launched or if the listener's factory yielded `null`
     */
    fun <I> pushFragment(
        listener: FragmentHost,
        input: I,
        backStackName: String? = null,
    ): Boolean {
        assertMainThread()

        // Throws IllegalArgumentException when the host belongs to another manager, because the
        // push commits on parentFragmentManager.
        require(listener.fragmentManager == parentFragmentManager) {
            "The listener belongs to another FragmentManager: " + listener.fragmentManager
        }
        if (isLaunchingNewScreen) {
            return false
        }
        val fragment = listener.fragmentFactory.createFragment(input) ?: return false
        // Uses the host's tag for the new fragment.
        return pushFragment(fragment, listener.tag, backStackName)
    }

    /**
     * Pushes a new fragment
     *
     * @return `true` if the fragment was actually pushed or `false` if a new screen is already
     * being launched
     */
    fun pushFragment(fragment: Fragment, tag: String? = null, backStackName: String? = null): Boolean {
        assertMainThread()

        if (isLaunchingNewScreen) {
            return false
        }

        (fragment as? BaseFragment)?.applyGenericTransition()

        isLaunchingNewScreen = true

        // Gives this fragment the matching exit and reenter transitions.
        applyGenericTransition()

        parentFragmentManager.commit {
            // Replace this fragment's container content with the new fragment and add the
            // transaction to the back stack
            addToBackStack(backStackName)
            // Uses this fragment's own id as the container id, so the new fragment replaces it in
            // the same container.
            replace(id, fragment, tag)
            setReorderingAllowed(true)
        }

        return true
    }

    fun <I> ActivityResultLauncher<I>.launchSafely(input: I): Boolean {
        assertMainThread()

        if (isLaunchingNewScreen) {
            return false
        }
        // The flag is set before launching.
        isLaunchingNewScreen = true
        launch(input)
        return true
    }

    /**
     * Parameters that are logged together with the screen view event.
     */
    @MainThread
    @CallSuper
    open suspend fun getScreenViewParameters(): Map<String, Any?> {
        // Subclasses add their keys, and overrides should include the keys from super.
        return emptyMap()
    }

    companion object {
        /**
         * Prefixed with the class name so the keys do not clash with subclass keys in the same
         * Bundle.
         */
        private const val STATE_HAS_GENERIC_TRANSITION = "BaseFragment.hasGenericTransition"
        private const val STATE_LOG_SCREEN_VIEW = "BaseFragment.logScreenView"
    }
}
