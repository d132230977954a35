/*
 * Holds one release's notes as read from JSON: its version, release date, change lines and
 * optional feature highlights. It also derives a number for ordering by version and a
 * month-and-year label for display.
 */
package com.quaranix.postit.feature.whatsnew.adapter

import com.squareup.moshi.JsonClass
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@JsonClass(generateAdapter = true)
data class ReleaseNotesItemData(
    val versionName: String,
    val releaseDate: String,
    val changes: List<String>,
    val whatsNew: List<WhatsNewItemData>?,
) {
    /**
     * Excluded from serialization, and nothing in this class reads or sets it.
     */
    @Transient
    var dirty = false

    /**
     * The dotted versionName as one number (major, minor and patch, three digits each) for
     * ordering.
     */
    val versionNr: Long
        get() = versionName.split('.').take(3).map { it.takeWhile(Char::isDigit).toLongOrNull() ?: 0L }
            .let { it + List(3 - it.size) { 0L } }
            .fold(0L) { acc, part -> acc * 1000 + part }

    /**
     * Computed once at construction from an ISO-8601 releaseDate, so a date in any other form
     * makes construction throw, and with it parsing.
     */
    @Transient
    val formattedReleaseDate: String =
        LocalDate.parse(releaseDate)
            .format(DateTimeFormatter.ofPattern("MMMM yyyy"))
            .toString()
}
