/*
 * Builds the fonts offered to the user and an id-to-font lookup that also accepts "caveat", which
 * is not offered in the list. An unknown id returns null and is reported to ErrorReporter at most
 * once per Typefaces instance.
 */
package app.content

import android.content.Context
import androidx.collection.ArrayMap
import com.quaranix.postit.R
import java.util.Collections

class Typefaces(context: Context) {
    val typefaceList = listOf(
        FontChoice(context, id = "noto-sans", labelId = R.string.common_typefaceNoto_label, resId = R.font.noto_sans_regular, multiplier = 1f),
        FontChoice(context, id = "roboto-slab", labelId = R.string.common_typefaceRobotoSlab_label, resId = R.font.roboto_slab_regular, multiplier = 1f),
        FontChoice(context, id = "kalam", labelId = R.string.common_typefaceKalam_label, resId = R.font.kalam_regular, multiplier = 1f),
        FontChoice(context, id = "permanent-marker", labelId = R.string.common_typefacePermanentMarker_label, resId = R.font.permanent_marker_regular, multiplier = 1f),
    )
    /**
     * Synchronized so that concurrent getTypeface calls can add to it safely. Only the call whose
     * add returns true sends the report.
     */
    private val unknownIds = Collections.synchronizedSet(mutableSetOf<String>())
    // "caveat" can be looked up by id but is not part of [typefaceList].
    private val typefacesById = ArrayMap<String, FontChoice>(typefaceList.size).apply {
        // The map is filled once at construction and is only read afterwards, so a duplicate id
        // fails while the object is being built rather than during a lookup.
        typefaceList.forEach { putUnique(this, it) }
        putUnique(this, FontChoice(context, id = "caveat", labelId = R.string.common_typefaceCaveat_label, resId = R.font.caveat_bold, multiplier = 1.3636364f))
    }

    /**
     * first throws NoSuchElementException if "kalam" is ever removed from typefaceList.
     */
    val kalam: FontChoice
        get() = typefaceList.first { it.id == "kalam" }

    fun getTypeface(typefaceId: String): FontChoice? =
        typefacesById.getOrElse(typefaceId) {
            // Each unknown id is reported only once.
            if (unknownIds.add(typefaceId)) {
                ErrorReporter.report(IllegalArgumentException("Unknown typeface $typefaceId"))
            }
            null
        }

    companion object {
        private fun putUnique(map: ArrayMap<String, FontChoice>, typeface: FontChoice) {
            // ArrayMap.put returns the previous value, so a repeated id makes construction fail
            // with IllegalStateException.
            check(map.put(typeface.id, typeface) == null) { "Duplicate typeface ${typeface.id}" }
        }
    }
}
