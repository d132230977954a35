/*
 * Picks the app locale as the first system locale whose language is supported, or else the first
 * supported locale. It pushes that locale into the default locale list, the app and system
 * resources, and the resources of each resumed activity. Resumed activities are tracked through
 * lifecycle callbacks. A configuration change refreshes the system locale list and applies the
 * choice again, and construction applies it once.
 */
package appsupport

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.LocaleList
import app.localization.LocaleSettings
import app.threading.runOnUiThread
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

class AppLocaleManager(context: Context, supportedLocales: Set<Locale>) : ComponentCallbacks, Application.ActivityLifecycleCallbacks {
    val settings = LocaleSettings(context = context, progPreferredLocalesOnly = false)
    val activityLocales = LinkedHashMap<Activity, Locale>()
    val activities = LinkedList<Activity>()
    /**
     * Supported locales are deduplicated by language, keeping the first of each; for example en-US
     * followed by en-GB leaves only en-US, since all matching compares languages only.
     */
    val supportedLocales: List<Locale> = Collections.unmodifiableList(supportedLocales.asSequence().distinctBy { it.language }.toList())
    /**
     * Copies the platform LocaleList into an unmodifiable Kotlin list; it is replaced on each
     * configuration change.
     */
    var systemLocales: List<Locale> = LocaleList.getDefault().let { list -> Collections.unmodifiableList(List(list.size()) { list.get(it) }.toList()) }

    init {
        if (this.supportedLocales.isEmpty()) throw IllegalArgumentException("At least one supported locale must be provided")
        if (this.supportedLocales.isEmpty()) throw IllegalArgumentException("No supported locales given")
        applyLocale()
    }

    fun applyLocale() {
        val locale = selectLocale()
        LocaleList.setDefault(LocaleList(locale))
        MathUtils.updateLocale(resources = settings.context.resources, locale = locale)
        MathUtils.updateLocale(resources = Resources.getSystem(), locale = locale)

        // An activity whose recorded creation locale differs from the new one gets its update
        // posted through runOnUiThread; the rest are updated directly on the calling thread.
        for (activity in activities) {
            if (locale != activityLocales[activity]) {
                runOnUiThread {
                    MathUtils.updateLocale(resources = activity.resources, locale = locale)
                }
                continue
            }
            MathUtils.updateLocale(resources = activity.resources, locale = locale)
        }
    }

    fun selectLocale(): Locale {
        // Example: system locales fr-FR then de-DE, with en and de supported, select de-DE, which
        // is the system entry rather than the supported one.
        val locale = systemLocales.firstOrNull { isSupported(locale = it) } ?: supportedLocales.first()
        return if (isSupported(locale)) locale
        else supportedLocales.first()
    }

    fun isSupported(locale: Locale): Boolean = supportedLocales.any { it.language == locale.language }

    override fun onConfigurationChanged(newConfig: Configuration) {
        systemLocales = newConfig.locales.let { list -> Collections.unmodifiableList(List(list.size()) { list.get(it) }.toList()) }
        val currentLocale = settings.locale
        applyLocale()
        if (settings.locale == currentLocale) return
    }

    override fun onLowMemory() {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Applies the selected locale before recording it, so the map holds the locale the
        // activity's configuration reports after the update.
        MathUtils.updateLocale(resources = activity.resources, locale = selectLocale())
        activityLocales[activity] = activity.resources.configuration.locale
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        activities.add(activity)
        applyLocale()
    }

    override fun onActivityPaused(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        activityLocales.remove(key = activity)
    }
}
