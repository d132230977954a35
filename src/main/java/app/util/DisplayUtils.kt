package app.util

/**
 * File names shown to and handed on to other apps.
 */
object DisplayUtils {
    private val UNSAFE = Regex("[\\u0000-\\u001f/\\\\:*?\"<>|]")

    /** Replaces the characters file systems refuse with '_' and keeps at most 255 characters. */
    @JvmStatic
    fun toSafeFileName(name: String): String = UNSAFE.replace(name.trim(), "_").take(255)

    /** The display name column of an export: its safe file name. */
    @JvmStatic
    fun displayName(fileName: String): String = toSafeFileName(fileName)
}
