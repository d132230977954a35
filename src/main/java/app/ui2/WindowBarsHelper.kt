/*
 * Applies colors and icon appearance to a window's status and navigation bars, guarding each call
 * by API level. applyBarStyle sets the bar colors and the divider through an adapter picked once,
 * then hands the icon flags to applyLightBarIcons, which can also be called on its own.
 */
package app.ui2

import android.os.Build
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.Window
import androidx.core.view.WindowCompat

@Suppress("DEPRECATION")
object WindowBarsHelper {

    /**
     * Chosen once when the object initializes: API 28 and later use NavBarDividerColorSetter, and
     * older releases use ReflectiveNavBarDivider.
     */
    private val barAdapter: NavBarDividerSetter = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> NavBarDividerColorSetter()
        else -> ReflectiveNavBarDivider()
    }

    fun applyBarStyle(
        window: Window,
        statusBarColor: Int,
        navigationBarColor: Int,
        dividerColor: Int,
        navigationBarContrastEnforced: Boolean,
        lightStatusBarIcons: Boolean,
        lightNavigationBarIcons: Boolean
    ) {
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
        barAdapter.setDividerColor(window, dividerColor)

        // Navigation bar contrast enforcement exists only from API 29, so older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = navigationBarContrastEnforced
        }

        // Below API 31 the icon update is posted to the decor view's queue, so it runs after the
        // current work instead of at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            applyLightBarIcons(window, lightStatusBarIcons, lightNavigationBarIcons)
        } else {
            window.decorView.post {
                applyLightBarIcons(window, lightStatusBarIcons, lightNavigationBarIcons)
            }
        }
    }

    fun applyLightBarIcons(window: Window, lightStatusBarIcons: Boolean, lightNavigationBarIcons: Boolean) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            // On API 30 the light status bar flag is also updated through the system UI visibility.
            val property = if (lightStatusBarIcons) {
                // Sets or clears only the light status bar bit, leaving the other visibility flags
                // as they are.
                window.decorView.systemUiVisibility or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            window.decorView.systemUiVisibility = property
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = lightStatusBarIcons
            isAppearanceLightNavigationBars = lightNavigationBarIcons
        }
    }
}
