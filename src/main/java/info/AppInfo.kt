package info

/**
 * The build's version code, source revision and, for special builds, variant name.
 */
data class AppInfo(val versionCode: Int, val revision: String, val variant: String? = null)
