/*
 * Reports device facts read from android.os.Build: whether the device name starts with "cheets_"
 * or ends with "_cheets", whether the model or maker looks like an emulator, and a display name
 * built from maker and model.
 */
package app.content

import android.os.Build
import java.util.Locale

object DeviceInfo {
    @JvmField
    val isChromeOs = Build.DEVICE?.let { it.startsWith("cheets_") || it.endsWith("_cheets") } == true
    val isEmulator = Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")

    fun getDeviceName(): String {
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        // If the model already starts with the maker, ignoring case, the model alone is returned.
        // Otherwise the maker's first letter is title-cased and prepended, so maker "abc" and
        // model "X1" give "Abc X1".
        return if (model.lowercase(Locale.ROOT).startsWith(manufacturer.lowercase(Locale.ROOT))) {
            model
        } else {
            (if (manufacturer.isNotEmpty()) manufacturer[0].let { if (it.isLowerCase()) it.titlecase() else "$it" } + manufacturer.substring(
                1
            ) else manufacturer) + " " + model
        }
    }
}
