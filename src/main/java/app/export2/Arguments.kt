/*
 * Parcelable holder for a Miro export's inputs: the account id, the boards and the notification's
 * content intent. writeToParcel writes the id, the board count, each board and then the intent,
 * and ArgumentsCreator must read them in exactly that order.
 */
package app.export2

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.quaranix.postit.persistence.accounts.Accounts

data class Arguments(
    val miroID: Accounts.Miro.ID,
    val boards: Set<Parcelable?>,
    val notificationContentIntent: PendingIntent,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(miroID, flags)
        dest.writeInt(boards.size)
        for (board in boards) {
            dest.writeParcelable(board, flags)
        }
        dest.writeParcelable(notificationContentIntent, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Arguments> = ArgumentsCreator()
    }
}
