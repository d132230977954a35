package app.screens

/**
 * A screen view: the page [name] and the attributes logged with it.
 */
data class ScreenEvent(val name: String, val params: Map<String, Any?> = emptyMap())
