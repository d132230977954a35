/*
 * Builds a Custom Tabs intent for the FAQ page, taking its language, theme and version query
 * values from the device configuration and AppInfo. The language falls back to English when the
 * device's first locale is not among the supported ones.
 */
package faq

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import info.AppInfo
import com.quaranix.postit.R
import app.content.DeviceInfo as Device
import intents.addChromeOsFlag
import theme.applyDefaults
import themes.colorFromAttribute
import java.util.Locale

/**
 * Opens the FAQ in a Custom Tab.
 *
 * No results will ever be produced by this Contract; [parseResult] always returns null.
 */
class FaqContract(val appInfo: AppInfo, context: Context?) : ActivityResultContract<Void?, Any?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        val isoLanguages = appInfo.supportedLocales.map { it.language }
        // Only the first configured locale is compared. For example, a device set to French with
        // supported languages en and de gets "en".
        val language =
            isoLanguages.find { it == context.resources.configuration.locales[0].language }
                ?: Locale.ENGLISH.language
        val uriBuilder = "https://help.example/faq/%s/v3".format(language).toUri().buildUpon()
            .appendQueryParameter("os", "android")
        val configuration = context.resources.configuration
        // Dark is requested only when the night bits of uiMode say yes; an undefined night mode
        // gets light.
        val isNightMode =
            (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // removeSuffix drops the build suffix, so "5.2.0-beta" with suffix "-beta" becomes
        // "5.2.0". A null suffix becomes "" and leaves the name unchanged.
        val uri = uriBuilder
            .appendQueryParameter("theme", if (isNightMode) "dark" else "light")
            .appendQueryParameter(
                "version",
                appInfo.versionName.removeSuffix(appInfo.versionNameSuffix.orEmpty())
            )
            .build()

        val customTabBuilder = CustomTabsIntent.Builder()
            .setToolbarColor(context.colorFromAttribute(R.attr.colorPrimary))
            .setShowTitle(true)
        customTabBuilder.applyDefaults(context)
        // The data uri is set on the built intent, after the defaults have been applied to the
        // builder.
        val intent = customTabBuilder.build().intent.setData(uri)
        // The extra flag is added only on ChromeOS devices.
        if (Device.isChromeOs) {
            intent.addChromeOsFlag()
        }
        return intent
    }

    /**
     * Callers must not expect a result from this contract; this always returns null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return null
    }
}
