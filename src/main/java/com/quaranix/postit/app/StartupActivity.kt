/*
 * Base launch activity that keeps the splash screen up until the subclass's prepare finishes, then
 * routes the launch intent, and later new intents, into the app's fragment navigation. hasShownApp
 * and handleIntent are held through bundleValue delegates. onNewIntent only flags an intent for
 * handling, and onResume carries it out. handleNavigation does nothing while a fragment blocks
 * navigation. Otherwise it resolves the intent into NavigationData, clears the back stack when the
 * target changes, navigates, and hands any intent data to the top history fragment.
 */
package com.quaranix.postit.app

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.quaranix.postit.R
import app.ui2.AppNavigator
import app.ui2.ImportUris
import app.ui2.ScopedActivity
import app.ui2.bundleValue
import j5.awaitReady
import java.util.Optional
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flow
import app.sync.WelcomeBoardInitializer
import app.core.blocksNavigation
import app.navigation2.Destination
import app.navigation2.LibraryDestination
import app.content.ErrorReporter

abstract class StartupActivity : ScopedActivity(0) {

  abstract suspend fun prepare()

  @Inject lateinit var persistence: WelcomeBoardInitializer
  @Inject lateinit var appNavigator: AppNavigator
  @Inject lateinit var libraryContract: Optional<*>

  /**
   * Set by onNewIntent and cleared on every exit path of handleNavigation.
   */
  var handleIntent by bundleValue<Boolean>()
  /**
   * Last seen uiMode, compared in onConfigurationChanged to decide whether to recreate.
   */
  private var uiMode = 0
  var hasShownApp by bundleValue<Boolean>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Stays true until start-up has finished, which keeps the splash screen on screen.
    val loading = flow<Boolean> {
      prepare()
      emit(false)
    }.stateIn(createdScope, SharingStarted.Eagerly, true)

    val splashScreen = installSplashScreen()
    splashScreen.setKeepOnScreenCondition { loading.value }
    splashScreen.setOnExitAnimationListener { provider -> provider.remove() }

    setContentView(R.layout.fragment_container)
    if (!hasShownApp) {
      // Before the first show, night mode follows the system; runStartup resets it to unspecified
      // afterwards.
      delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
    uiMode = resources.configuration.uiMode
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    // An intent that arrives before the first show is not flagged here; runStartup reads the
    // intent stored by setIntent instead.
    handleIntent = hasShownApp
  }

  override fun onResume() {
    super.onResume()
    if (handleIntent && hasShownApp) {
      resumedScope.launch {
        handleNavigation(intent, null)
      }
    }
  }

  /**
   * Waits for the welcome board job and awaitReady, then handles the launch intent only once;
   * reportFullyDrawn is queued to run when the navigation transaction commits.
   */
  suspend fun runStartup() {
    persistence.job.join()
    awaitReady(this)
    // Already shown, for example after recreation, so the launch intent must not be replayed.
    if (hasShownApp) return
    val intent: Intent? = intent
    if (intent != null) {
      handleNavigation(intent) { runOnCommit { reportFullyDrawn() } }
    }
    hasShownApp = true
    delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
  }

  suspend fun handleNavigation(
    intent: Intent,
    location: (FragmentTransaction.() -> Unit)?,
  ) {
    val fragments = (appNavigator as AppNavigatorImpl).fragmentManager.fragments
    for (fragment in fragments) {
      if (blocksNavigation(fragment)) {
        handleIntent = false
        return
      }
    }

    val navigationData = try {
      resolveIntent(intent, location)
    } catch (e: Exception) {
      ErrorReporter.report(e)
      NavigationData(target = null)
    }
    if (navigationData == null) {
      handleIntent = false
      return
    }

    val navigator = (appNavigator as AppNavigatorImpl)
    val target = navigationData.target

    if (target != null && navigator.currentTarget != target) {
      // Pop the back stack entry by entry; stop if an entry does not come off.
      var backStackCount = supportFragmentManager.backStackEntryCount
      // Example: with 3 entries, each pop must bring the count to 2, 1, then 0; if a pop succeeds
      // but the count does not drop, navigation is abandoned.
      while (supportFragmentManager.popBackStackImmediate()) {
        val prev = supportFragmentManager.backStackEntryCount
        if (prev >= backStackCount) {
          handleIntent = false
          return
        }
        backStackCount = supportFragmentManager.backStackEntryCount
      }
    }
    if (target != null) {
      navigator.modifyStack(location, NavigationStackUpdate(navigationData.navigationMode, target, navigator), false)
    } else if (navigator.currentTarget != null) {
      if (location != null) {
        supportFragmentManager.commit {
          setReorderingAllowed(true)
          location(this)
        }
      }
    } else {
      // Nothing shown and no target: the library opens.
      appNavigator.navigate(LibraryDestination(), modify = location)
    }

    val intentData = navigationData.intentData
    if (intentData != null) {
      val history = navigator.history.peek()
      val fragment = history?.fragment
      if (fragment != null) {
        // The data is delivered only once the top fragment is at least started.
        fragment.lifecycleScope.launchWhenStarted {
          fragment.handleIntentData(intentData)
        }
      }
    }

    handleIntent = false
  }

  @Suppress("DEPRECATION")
  open suspend fun resolveIntent(
    intent: Intent,
    location: (FragmentTransaction.() -> Unit)?,
  ): NavigationData? = when (intent.action) {
    Intent.ACTION_MAIN -> NavigationData(
      target = intent.getParcelableExtra<Destination>("com.quaranix.postit.intent.extra.TARGET"),
    )
    Intent.ACTION_VIEW, "org.chromium.arc.intent.action.VIEW" -> {
      val uri = intent.data
        ?: return null // Ignore the intent if we don't have a URI

      // A URI import is routed to the library only when the optional library contract is bound.
      if (libraryContract.isPresent) {
        NavigationData(
          target = LibraryDestination(),
          intentData = ImportUris(uri),
        )
      } else {
        NavigationData(target = null)
      }
    }
    else -> {
      ErrorReporter.report(IllegalArgumentException("App started with unknown action: $intent"))
      NavigationData(target = null)
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Recreates only after the app has been shown and uiMode has changed, such as on a switch
    // between day and night.
    if (hasShownApp && newConfig.uiMode != uiMode) {
      recreate()
    }
    uiMode = newConfig.uiMode
  }
}
