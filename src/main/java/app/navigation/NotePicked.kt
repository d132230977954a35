package app.navigation

import app.geo.SyncId
import kotlinx.parcelize.Parcelize

/** The note picked in the library's note picker (a single-note board's note), its result. */
@Parcelize
data class NotePicked(val uuid: SyncId) : CloseAction()
