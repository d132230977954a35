package callbacks

import app.ui2.ImageTextConfig

/**
 * Dialog configurations applied after a single-choice preference has filled in its title, items,
 * selection and cancel button; kind 6 (the camera options' shutter button list) adds nothing to it.
 */
class DefaultCallbacks(@JvmField val kind: Int) : (ImageTextConfig) -> Unit {
    override fun invoke(config: ImageTextConfig) {
        when (kind) {
            6 -> Unit
        }
    }
}
