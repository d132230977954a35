package app.capture4

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import com.quaranix.postit.capture.SuggestedNote

/**
 * Pending note state holding one suggested note; the note must not be null when read back.
 */
data class SuggestedState(val suggestedNote: SuggestedNote): ParcelableBase() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(suggestedNote, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "Suggested(suggestedNote=$suggestedNote)"

  companion object {
    // A null note from the parcel throws there rather than creating a state without a note.
    @Suppress("UNCHECKED_CAST")
    @JvmField val CREATOR = ParcelCreator(13) as Parcelable.Creator<SuggestedState>
  }
}
