/*
 * Parcelable arguments for a Lucid export: the user id, the boards and the notification's content
 * intent.
 */
package boards

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import app.callbacks.ParcelableCreators

data class Arguments(
    val lucidUserID: Long,
    val boards: Set<Parcelable>,
    val notificationContentIntent: PendingIntent,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(lucidUserID)
        // The count goes first so a reader knows how many parcelables follow. The write order must
        // match the creator's read order.
        dest.writeInt(boards.size)
        boards.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeParcelable(notificationContentIntent, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Arguments> = ParcelableCreators(28) as Parcelable.Creator<Arguments>
    }
}
