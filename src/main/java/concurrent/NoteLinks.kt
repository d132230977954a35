/*
 * Turns an edit-note URI into an EditNote.
 */
package concurrent

import android.net.Uri
import app.geo.ItemId
import app.geo.SyncId
import app.navigation.EditNote

/**
 * Reads an edit-note link as EditNote.toUri writes it:
 * post-it:/boards/<board>/notes/<note>?edit-text=<true|false>.
 */
fun make(uri: Uri): EditNote {
    val segments = uri.pathSegments
    // Any other path shape throws IllegalArgumentException.
    require(segments.size == 4 && segments[0] == "boards" && segments[2] == "notes") { "Invalid URI $uri" }
    // A missing edit-text, or any value but "true", reads as false.
    return EditNote(ItemId(segments[1]), SyncId(segments[3]), uri.getQueryParameter("edit-text") == "true")
}
