/*
 * Carries statistics about one capture session between Android processes or components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order. It writes enums by name,
 * nullable values behind a 0/1 presence flag, and the size-class map as a count followed by name
 * and count pairs, so whatever reads the parcel must consume values in exactly that order.
 */
package app.analytics

import android.os.Parcel
import android.os.Parcelable
import app.geo.SizeClass
import app.parcel.ParcelCreator

data class CaptureAnalyticsData(
    val source: CaptureMode,
    val shutterMode: PhotoInfo? = null,
    val isTorchOn: Boolean? = null,
    val orientation: Int? = null,
    val iso: Int? = null,
    val renamed: Boolean = false,
    val averageNoteSize: Float = -1.0F,
    val groupCount: Int = 1,
    val noteCount: Int = 0,
    val manualAssistDetectCount: Int = 0,
    val manualAssistAddCount: Int = 0,
    val manualAssistEditCount: Int = 0,
    val sizeClasses: Map<SizeClass, Int> = emptyMap()
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int): Unit {
        dest.writeString(source.name)
        // Presence flag: a value such as iso = 400 writes 1 then 400, while null writes only 0, so
        // the reader must check the flag before reading a value.
        if (shutterMode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(shutterMode.name)
        }
        if (isTorchOn == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isTorchOn) 1 else 0)
        }
        if (orientation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(orientation)
        }
        if (iso == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(iso)
        }
        dest.writeInt(if (renamed) 1 else 0)
        dest.writeFloat(averageNoteSize)
        dest.writeInt(groupCount)
        dest.writeInt(noteCount)
        dest.writeInt(manualAssistDetectCount)
        dest.writeInt(manualAssistAddCount)
        dest.writeInt(manualAssistEditCount)
        // The count prefix tells the reader how many name/count pairs follow; two size classes
        // write 2, then name, count, name, count.
        dest.writeInt(sizeClasses.size)
        for ((sizeClass, count) in sizeClasses) {
            dest.writeString(sizeClass.name)
            dest.writeInt(count)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CaptureAnalyticsData> = ParcelCreator(1) as Parcelable.Creator<CaptureAnalyticsData>
    }
}
