/*
 * Result destination for a group created from a capture. It holds a nullable group id, a note
 * count and optional transition data. The init check ties the count to the transition data's
 * corner list, and it runs on every construction, including the one in CREATOR. writeToParcel
 * writes the ids, the count, then a 0/1 presence flag followed, when 1, by the transition data's
 * own fields.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.FolderId

class GroupCreated2(
    val captureUuid: FolderId,
    val groupUuid: ParcelableUuid2?,
    val noteCount: Int,
    val transitionData: CaptureTransitionData?,
) : Destination(), Parcelable {
    init {
        // Example: with null transitionData, noteCount must be 0; with transition data whose
        // noteCorners has 3 entries, it must be 3. Any other count throws
        // IllegalArgumentException.
        require(noteCount == (transitionData?.noteCorners?.size ?: 0))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GroupCreated2) return false

        if (captureUuid != other.captureUuid) return false
        if (groupUuid != other.groupUuid) return false
        if (noteCount != other.noteCount) return false
        if (transitionData != other.transitionData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = captureUuid.hashCode()
        // A null groupUuid or transitionData contributes 0 through Kotlin's nullable hashCode.
        result = 31 * result + groupUuid.hashCode()
        result = 31 * result + noteCount
        result = 31 * result + transitionData.hashCode()
        return result
    }

    override fun toString(): String = "GroupCreated(" +
        "captureUuid=$captureUuid, " +
        "groupUuid=$groupUuid, " +
        "noteCount=$noteCount, " +
        "transitionData=$transitionData)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(captureUuid, flags)
        parcel.writeParcelable(groupUuid, flags)
        parcel.writeInt(noteCount)
        if (transitionData == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        // Written inline rather than with writeParcelable, so no class name precedes these fields
        // and the reader must call CaptureTransitionData.CREATOR directly.
        transitionData.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<GroupCreated2> {
        override fun createFromParcel(parcel: Parcel): GroupCreated2 {
            // Kotlin evaluates arguments left to right, so the reads run in the order
            // writeToParcel wrote them. A flag of 0 yields null transition data.
            return GroupCreated2(
                parcel.readParcelable<FolderId>(FolderId::class.java.classLoader)!!,
                parcel.readParcelable<ParcelableUuid2>(ParcelableUuid2::class.java.classLoader),
                parcel.readInt(),
                if (parcel.readInt() != 0) CaptureTransitionData.CREATOR.createFromParcel(parcel) as CaptureTransitionData else null,
            )
        }

        override fun newArray(size: Int): Array<GroupCreated2?> {
            return arrayOfNulls(size)
        }
    }
}
