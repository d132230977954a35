/*
 * Parcelable board export target holding a uuid, an optional organization id and a visibility;
 * BoardInformationCreator reads the fields back in the order written here.
 */
package app.trello.export2

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import com.quaranix.postit.feature.trello.api.TrelloApi

data class BoardInformation(
    val uuid: ParcelableUuid2,
    val organizationId: String?,
    val boardVisibility: TrelloApi.BoardVisibility
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.uuid, flags);
        parcel.writeString(this.organizationId);
        // Visibility is written by enum name, so the creator restores it with valueOf.
        parcel.writeString(this.boardVisibility.name)
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object {
        @JvmField
        val CREATOR = BoardInformationCreator()
    }
}
