/*
 * A parcelable capture target identified by a uuid string, printed as Existing(uuid=...).
 */
package app.capture4

import kotlinx.parcelize.Parcelize

@Parcelize
data class ExistingRef(
    val uuid: String
) : CaptureTarget() {
    override fun toString(): String = "Existing(uuid=$uuid)"
}
