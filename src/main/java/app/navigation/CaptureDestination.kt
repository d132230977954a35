package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.SyncId

/**
 * The capture details screen's input: the capture, the group its notes were added to on an earlier
 * visit with those notes (either a group with at least one note or no group and no notes; any other
 * mix throws), and whether the screen opens with a shared-element transition from the caller's view.
 */
class CaptureDestination(
    val captureUuid: FolderId,
    val groupUuid: ParcelableUuid2?,
    val noteUuids: Set<SyncId>,
    val transition: Boolean,
) : Parcelable {
    init {
        require((groupUuid == null) == noteUuids.isEmpty())
    }

    /**
     * Shorthand for the no-group case, which meets the rule with null and an empty set.
     */
    constructor(captureUuid: FolderId, transition: Boolean) : this(
        captureUuid,
        null,
        setOf(),
        transition,
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(captureUuid, flags)
        parcel.writeParcelable(groupUuid, flags)
        parcel.writeInt(noteUuids.size)
        noteUuids.forEach {
            parcel.writeParcelable(it, flags)
        }
        // The boolean goes as an int, 1 or 0, and is read as non-zero.
        parcel.writeInt(if (transition) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CaptureDestination> {
        override fun createFromParcel(parcel: Parcel): CaptureDestination {
            val captureUuid = parcel.readParcelable<FolderId>(FolderId::class.java.classLoader)!!
            val groupUuid = parcel.readParcelable<ParcelableUuid2>(ParcelableUuid2::class.java.classLoader)
            // The note count precedes the ids; duplicates collapse into the set.
            val size = parcel.readInt()
            val noteUuids = HashSet<SyncId>(size)
            repeat(size) {
                noteUuids += parcel.readParcelable<SyncId>(SyncId::class.java.classLoader)!!
            }
            return CaptureDestination(captureUuid, groupUuid, noteUuids, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<CaptureDestination?> {
            return arrayOfNulls(size)
        }
    }
}
