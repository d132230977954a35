package info

import java.util.Locale

/**
 * The build's version code and name, source revision and, for special builds, variant name.
 */
data class AppInfo(val versionCode: Int, val versionName: String, val revision: String, val variant: String? = null,
                   val versionNameSuffix: String? = null, val supportedLocales: Set<Locale> = emptySet()) {
    /** The version as a report names it: name and code. */
    fun appVersion(): String = "$versionName ($versionCode)"
}
