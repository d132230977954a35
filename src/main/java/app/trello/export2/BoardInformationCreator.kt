/*
 * Rebuilds BoardInformation from a parcel, reading fields in the order writeToParcel writes them.
 */
package app.trello.export2

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import com.quaranix.postit.feature.trello.api.TrelloApi

class BoardInformationCreator : Parcelable.Creator<BoardInformation?> {
    /**
     * A null uuid or visibility name throws, while the organization id may be null.
     */
    override fun createFromParcel(parcel: Parcel) = BoardInformation(
            parcel.readParcelable<ParcelableUuid2>(BoardInformation::class.java.classLoader)!!,
        parcel.readString(),
        TrelloApi.BoardVisibility.valueOf(parcel.readString()!!)
    )

    override fun newArray(size: Int): Array<BoardInformation?> = arrayOfNulls(size)
}
