package crashreporting

/**
 * A value that [CrashReporting.setAttribute] reports under one Crashlytics custom key.
 */
sealed class Attribute
