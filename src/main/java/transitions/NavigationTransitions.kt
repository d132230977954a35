package transitions

import android.graphics.RectF
import app.geo.SyncId
import com.quaranix.postit.common.ui.contracts.EditorSource
import shared.NavigationTransition

/** Note details open from the note's view on the board. */
class NoteTransition(val noteUuid: SyncId) : NavigationTransition

/** The note editor opens from [source]: a note, a group or nothing on the board. */
class EditorTransition(val source: EditorSource) : NavigationTransition

/** The board opens from its thumbnail in the library, whose on-screen bounds are [thumbnail]. */
class ThumbnailTransition(val thumbnail: RectF) : NavigationTransition
