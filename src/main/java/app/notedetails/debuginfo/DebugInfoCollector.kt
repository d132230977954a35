/*
 * Writes one debug section's rows into the fragment's binding each time a query flow emits. The
 * value is cast by kind, so it must be the row type that DebugInfoCollectionCoroutine queries for
 * the same kind. A null row hides the edits or OCR section, while a null note leaves the screen.
 */
package app.notedetails.debuginfo

import android.view.View
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import app.notes2.NoteEditInfo
import app.notes2.NoteWithGroup
import app.notes2.SelectNoteOcrInfoForDebug
import dates.formatTimestamp
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import navigation.navigateBack

/**
 * Renders one kind of note debug data into [NoteDetailsDebugInfoFragment]:
 * 0 for the note itself, 1 for its OCR info, any other value for its edits.
 *
 * @param fragment that we populate data / information into.
 */
class DebugInfoCollector(
    private val fragment : NoteDetailsDebugInfoFragment,
    private val kind     : Int,
) : FlowCollector<Any?> {

    /**
     * A mismatch between kind and value fails with ClassCastException, while null passes every
     * cast because each target type is nullable.
     */
    override suspend fun emit(value: Any?) = when (kind) {
        0 -> renderSizeAndRotation(value as NoteWithGroup?)
        1 -> populateOcrInfo(value as SelectNoteOcrInfoForDebug?)
        else -> applyDigitalText(value as NoteEditInfo?)
    }

    private suspend fun applyDigitalText(editsInfo: NoteEditInfo?) {
        fragment.binding.edits.run {
            // Visibility is set on every emission, so a section hidden by a null row reappears
            // when a later row arrives.
            root.visibility = if (editsInfo != null) View.VISIBLE else View.GONE
            if (editsInfo != null) {
                NoteDetailsDebugInfoFragment.showRow(
                    fragment,
                    text,
                    "Digital Text",
                    NoteDetailsDebugInfoFragment.quoteOrNull(editsInfo.text),
                )
            }
        }
    }

    suspend fun renderSizeAndRotation(noteWithGroup: NoteWithGroup?) {
        // The note no longer exists, so leave the screen.
        if (noteWithGroup == null) {
            // Returning right after navigating back skips every binding write for the missing
            // note.
            fragment.navigateBack()
            return
        }

        NoteDetailsDebugInfoFragment.populateDetails(fragment, fragment.binding.note, noteWithGroup)
        fragment.binding.layout.run {
            // Example: if decimalFormat renders width and height as 52.5 and 40, the row reads
            // 52.5x40 mm followed by the size class label in parentheses.
            NoteDetailsDebugInfoFragment.showRow(
                fragment,
                title,
                "Size",
                String.format(
                    "%sx%s mm (%s)",
                    fragment.decimalFormat.format(noteWithGroup.width),
                    fragment.decimalFormat.format(noteWithGroup.height),
                    noteWithGroup.sizeClass.label,
                ),
            )
            // layoutRotation is converted from radians, so 1.5708 becomes about 90.0002, which
            // %.0f then rounds to 90°.
            val rotationInDegrees = Math.toDegrees(noteWithGroup.layoutRotation.toDouble()).toFloat()
            NoteDetailsDebugInfoFragment.showRow(fragment, caption, "Rotation", String.format("%.0f\u00b0", rotationInDegrees))
        }
    }

    private fun populateOcrInfo(ocrInfo: SelectNoteOcrInfoForDebug?) {
        fragment.binding.apply {
            // When no OCR info exists, the section is hidden and its rows keep whatever they last
            // showed.
            ocr.root.visibility = if (ocrInfo != null) View.VISIBLE else View.GONE
            ocrInfo?.apply {
                NoteDetailsDebugInfoFragment.showRow(fragment, ocr.requestUuid, "Request UUID", ocrInfo.requestUuid.toString())
                NoteDetailsDebugInfoFragment.setRow(
                    ocr.timestamp,
                    "Timestamp",
                    formatTimestamp(timestamp, fragment.requireContext()),
                ) {
                    ocrInfo.toString()
                }
                NoteDetailsDebugInfoFragment.showRow(fragment, ocr.client, "Client", ocrInfo.client)
                // Shows Yes when the two image UUIDs are equal, including both null, and No when
                // they differ or only one is null.
                NoteDetailsDebugInfoFragment.showRow(
                    fragment,
                    ocr.upToDate,
                    "Up to date",
                    if (ocrInfo.currentContentImageUuid == ocrInfo.contentImageUuid)
                        "Yes"
                    else
                        "No",
                )
                NoteDetailsDebugInfoFragment.showRow(
                    fragment,
                    ocr.text,
                    "Detected Text",
                    NoteDetailsDebugInfoFragment.quoteOrNull(ocrInfo.text),
                )
                // The language name is always given in US English, so a German locale shows
                // German, and a missing language shows N/A.
                NoteDetailsDebugInfoFragment.showRow(
                    fragment,
                    ocr.language,
                    "Language",
                    ocrInfo.language?.getDisplayLanguage(Locale.US) ?: "N/A",
                )
                // Locale.ROOT keeps a dot as the decimal separator, so 0.876 becomes 0.88, and a
                // missing confidence shows N/A.
                NoteDetailsDebugInfoFragment.showRow(
                    fragment,
                    ocr.confidence,
                    "Confidence",
                    ocrInfo.confidence?.run { String.format(Locale.ROOT, "%.2f", this.toFloat()) } ?: "N/A",
                )
                NoteDetailsDebugInfoFragment.showRow(fragment, ocr.ocrRunsCnt, "OCR runs", ocrInfo.ocrRunsCnt.toString())
            }
        }
    }
}
