/*
 * Selection holding a SuggestedNote, which setCallback passes to the model when it adds a note
 * with the confirmed corners. Only that note is parceled.
 */
package app.capture.detail

import android.os.Parcel
import app.parcel.ParcelCreator
import com.quaranix.postit.capture.SuggestedNote

internal data class Suggested(
    val suggestedNote: SuggestedNote,
) : CaptureSelection() {

    companion object {
        @JvmField
        val CREATOR = ParcelCreator(5)
    }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(suggestedNote, flags)
        }

        override fun describeContents(): Int = 0

        override fun toString(): String =
            "Suggested(" +

                "suggestedNote=" + suggestedNote +
                ")"
    }
