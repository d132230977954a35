/*
 * Formats an ISO value as "ISO n", adding " (Default)" when n equals the default maximum capture
 * ISO.
 */
package app.debugmenu

import com.quaranix.postit.persistence.settings.Settings

object IsoLabelFormatter : (Int) -> String {
    override fun invoke(iso: Int): String {
        val label = "ISO $iso"
        if (iso == Settings.Debug.default.maxIsoForCapture) {
            return "$label (Default)"
        }
        return label
    }
}
