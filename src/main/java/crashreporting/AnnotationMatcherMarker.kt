package crashreporting

/**
 * Attribute reported under the Crashlytics custom key "engineeringMode".
 */
data class AnnotationMatcherMarker(val enabled: Boolean) : Attribute()
