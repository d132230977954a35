/*
 * Holds the capture details screen state that is saved in a Parcel and read back from it.
 * writeToParcel writes the created group, the note count, each note and then the pending
 * selection. CREATOR reads them back in that same order, so any change to one side must be matched
 * on the other.
 */
package app.capture.detail

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2

public data class CaptureDetailsState(
	public val createdGroupUuid: ParcelableUuid2?,
	public val notesAddedToGroup: Set<Parcelable>,
	public val pendingNote: CaptureSelection?
) : Parcelable {
	
	override fun describeContents() = 0

	override fun toString(): String =
		"State(createdGroupUuid=$createdGroupUuid, notesAddedToGroup=$notesAddedToGroup, pendingNote=$pendingNote)"
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(createdGroupUuid, flags)
		
		dest.writeInt(notesAddedToGroup.size)
		for (note in notesAddedToGroup) {
			dest.writeParcelable(note, flags)
		}
		dest.writeParcelable(pendingNote, flags)
	}
	
	public companion object {
		@JvmField
		public val CREATOR: Parcelable.Creator<CaptureDetailsState> = object : Parcelable.Creator<CaptureDetailsState> {
			override fun createFromParcel(parcel: Parcel): CaptureDetailsState {
				// This class's loader resolves the Parcelable types being read.
				val classLoader = CaptureDetailsState::class.java.classLoader
				val createdGroupUuid = parcel.readParcelable<ParcelableUuid2>(classLoader)
				val size = parcel.readInt()
				// Entries that read back as null are skipped, so the restored set can be smaller
				// than size; LinkedHashSet keeps the written order.
				val notesAddedToGroup = LinkedHashSet<Parcelable>(size)
				repeat(size) {
					parcel.readParcelable<Parcelable>(classLoader)?.let { notesAddedToGroup.add(it) }
				}
				val pendingNote = parcel.readParcelable<CaptureSelection>(classLoader)
				return CaptureDetailsState(createdGroupUuid, notesAddedToGroup, pendingNote)
			}

			override fun newArray(size: Int): Array<CaptureDetailsState?> = arrayOfNulls(size)
		}
	}
}
