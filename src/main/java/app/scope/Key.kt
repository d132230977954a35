/*
 * Scope key wrapping a nullable string; data-class equality compares that string.
 */
package app.scope

data class Key(val key: String?) : ScopeKey
