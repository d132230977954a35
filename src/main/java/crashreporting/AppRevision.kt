/*
 * Attribute carrying an app revision string, reported as appRevision.
 */
package crashreporting

data class AppRevision(val revision: String) : Attribute()
