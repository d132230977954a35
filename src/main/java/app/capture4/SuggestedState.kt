package app.capture4

import android.os.Parcel
import app.parcel.ParcelCreator
import com.quaranix.postit.capture.SuggestedNote

/**
 * Pending note state holding one suggested note; the note must not be null when read back.
 */
data class SuggestedState(val suggestedNote: SuggestedNote): Analytics() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(suggestedNote, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "Suggested(suggestedNote=$suggestedNote)"

  companion object {
    @JvmField val CREATOR = ParcelCreator {
      // A null note from the parcel throws here rather than creating a state without a note.
      SuggestedState(it.readParcelable<SuggestedNote>(SuggestedNote::class.java.getClassLoader())!!)
    }
  }
}
