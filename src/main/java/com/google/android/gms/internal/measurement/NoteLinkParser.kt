package com.google.android.gms.internal.measurement

import android.net.Uri
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.navigation.AddNoteToBoard

object NoteLinkParser {
    /**
     * Reads a new-note link as AddNoteToBoard.toUri writes it: post-it:/boards/<board>/notes, or
     * post-it:/boards/<board>/groups/<group>/notes for a note added to a group.
     */
    @JvmStatic
    fun parseCreateNote(uri: Uri): AddNoteToBoard {
        val segments = uri.pathSegments
        require(segments.last() == "notes") { "Invalid URI $uri" }
        val group = if (segments[2] == "groups") ParcelableUuid2(segments[3]) else null
        return AddNoteToBoard(ItemId(segments[1]), group)
    }
}
