/*
 * Rebuilds Arguments from a parcel in the order writeToParcel wrote it. The account id and the
 * intent must be present, or !! throws. Boards go into a LinkedHashSet sized by the stored count,
 * which keeps the written order and any null entries.
 */
package app.export2

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.quaranix.postit.persistence.accounts.Accounts

class ArgumentsCreator : Parcelable.Creator<Arguments> {
    override fun createFromParcel(parcel: Parcel): Arguments = Arguments(
        miroID = parcel.readParcelable<Accounts.Miro.ID>(Arguments::class.java.classLoader)!!,
        boards = parcel.readInt().let { count ->
            LinkedHashSet<Parcelable?>(count).apply {
                repeat(count) { add(parcel.readParcelable<Parcelable>(Arguments::class.java.classLoader)) }
            }
        },
        notificationContentIntent = parcel.readParcelable<PendingIntent>(Arguments::class.java.classLoader)!!,
    )

    override fun newArray(size: Int): Array<Arguments?> = arrayOfNulls(size)
}
