/*
 * Decoration for importing from a URI; by default it has no board and uses BoardTarget.Board as
 * its context.
 */
package app.navigation

import android.net.Uri
import android.os.Parcelable
import app.geo.ItemId
import kotlinx.parcelize.Parcelize

@Parcelize
data class Import(
    val uri: Uri,
    override val boardUuid: ItemId? = null,
    override val captureContext: BoardTarget = BoardTarget.Board
) : Decoration(), Parcelable
