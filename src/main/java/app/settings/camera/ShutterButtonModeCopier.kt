/*
 * Produces a copy of the given Settings with its shutter button mode replaced.
 */
package app.settings.camera

import com.quaranix.postit.persistence.settings.Settings

class ShutterButtonModeCopier(@JvmField val mode: Settings.ShutterButtonMode) : (Any?) -> Any? {

    override fun invoke(settings: Any?): Any = (settings as Settings).copy(shutterButtonMode = mode)
}
