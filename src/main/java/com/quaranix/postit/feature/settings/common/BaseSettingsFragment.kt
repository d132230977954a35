/*
 * Base for settings screens that build a preference list from the stored settings. onViewCreated
 * sets up toolbar up-navigation, system-bar padding and container transforms, and postpones the
 * enter transition for at most 500 ms. Then, in viewCreatedScope, it awaits the current settings,
 * lets the subclass fill a fresh PreferenceSectionView through buildScreen, and only afterwards
 * starts the postponed transition. preferenceScreen tracks the screen currently attached, so a
 * rebuild replaces it. Moving to a sub-screen goes through navigateWithTransition, which replaces
 * this fragment in its container and uses the clicked view's transitionName as the shared element.
 */
package com.quaranix.postit.feature.settings.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.settings.preference.FragmentViewHolder
import app.settings.preference.PreferenceSectionView
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository
import insets.InsetsPaddingListener
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.fragment.FragmentFactory
import app.support.AppUtils.Companion.assertMainThread
import app.util2.handleUp

/**
 * This class handles asynchronously loading settings and building the preference screen from them.
 */
abstract class BaseSettingsFragment(title: String) :
    BaseFragment(title, R.layout.fragment_base_settings) {

    @Inject lateinit var settingsRepository: SettingsRepository

    /**
     * Set only after the new container has been added, and cleared in onDestroyView, so it does
     * not keep views of a destroyed view hierarchy.
     */
    var preferenceScreen: PreferenceSectionView? = null

    override fun onDestroyView() {
        super.onDestroyView()
        preferenceScreen = null
    }

    /**
     * All child classes must implement this in order to build their screen.
     */
    abstract fun buildScreen(screen: PreferenceSectionView, settings: Settings)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!hasGenericTransition) {
            exitTransition = Hold()
            sharedElementEnterTransition = MaterialContainerTransform()
        }

        // The layout may have no toolbar here, or a view of another type. In either case the cast
        // yields null and the toolbar setup is skipped.
        val toolbar = view.findViewById<View>(R.id.toolbar) as? Toolbar

        toolbar?.run {
            handleUp()
            ViewGeometry.padForSystemBars(this, 191, false)
        }

        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsPaddingListener(5))

        with(view.findViewById<NestedScrollView>(R.id.preferences_container)) {
            clipToPadding = false
            fitsSystemWindows = true
            ViewGeometry.padForSystemBars(this, 239, false)
        }

        // If building the screen takes longer than 500 ms, the fragment starts the transition on
        // its own instead of waiting.
        postponeEnterTransition(500L, TimeUnit.MILLISECONDS)

        // Both calls run in order in one coroutine, so loadSettings is reached only after
        // buildPreferences has attached the screen. The transition therefore starts on a filled
        // list.
        viewCreatedScope.launch {
            buildPreferences()
            loadSettings()
        }
    }

    /**
     * Navigates to the fragment created by [contract] when this item is clicked.
     */
    fun FragmentViewHolder.observeResult(contract: FragmentFactory<Nothing?, *>) {
        // The clicked view becomes the shared element, so it must carry a transitionName, or
        // navigation throws IllegalArgumentException.
        setClickListener { sourceView ->
            this@BaseSettingsFragment.navigateWithTransition(contract, sourceView)
        }
    }

    fun loadSettings() {
        viewCreatedScope.launch {
            startPostponedEnterTransition()
        }
    }

    /**
     * Loads the current settings and rebuilds the preference screen.
     */
    suspend fun buildPreferences() {
        val currentSettings = settingsRepository.awaitCurrent()

        // Throws IllegalStateException if the view was destroyed while settings were awaited or if
        // the layout lacks the container.
        checkNotNull(view?.findViewById<NestedScrollView>(R.id.preferences_container))
            .run {
                // NestedScrollView accepts only one direct child, so the previous screen's
                // container is detached before the new one is added. On the first build
                // preferenceScreen is null and nothing is removed.
                preferenceScreen?.container?.let { ViewGeometry.removeFromParent(it) }

                val screenContainer = LinearLayout(requireView().context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                }

                val newScreen = PreferenceSectionView(this@BaseSettingsFragment, screenContainer).apply {
                    buildScreen(this, currentSettings)
                }

                addView(newScreen.container)

                preferenceScreen = newScreen
            }
    }

    companion object {

        /**
         * Handles navigation within the settings screen.
         */
        fun BaseSettingsFragment.navigateWithTransition(
            contract: FragmentFactory<Nothing?, *>,
            sourceView: View,
        ): Unit = requireNotNull(sourceView.transitionName) {
            "No transition name inferred"
        }.let { sharedElementName ->
            assertMainThread()

            // Fragment.id is the id of the container this fragment was added to, which is the
            // container that replace below targets.
            val previousFragment: Fragment = this

            parentFragmentManager.commit {
                addSharedElement(sourceView, sharedElementName)

                setReorderingAllowed(true)

                // Added with no back-stack name. Pressing back pops this transaction and returns
                // to the current screen.
                addToBackStack(null)

                // replaces this fragment on the container
                replace(previousFragment.id, contract.createFragment(null))
            }
        }
    }
}
