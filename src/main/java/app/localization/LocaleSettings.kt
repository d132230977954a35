package app.localization

import android.content.Context
import java.util.Locale

/**
 * The locale that [context]'s resources currently use. [progPreferredLocalesOnly] tells whether
 * only the app's own preferred locales count (false: the system's do as well).
 */
class LocaleSettings(val context: Context, val progPreferredLocalesOnly: Boolean) {
    val locale: Locale
        get() = context.resources.configuration.locales[0]
}
