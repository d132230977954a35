// Kinds 6, 8, 10, 11 and 19 of HeaderItemFactory (an engineering-mode flag Settings lacks, the note
// record's and export item's fields under other names); they wait on their callers' parts.
package app.capture4

import com.quaranix.postit.R
import com.quaranix.postit.archiver.model.Version
import com.quaranix.postit.persistence.settings.Settings
import app.settings.preference.FragmentListItem
import app.board.ExportItem
import app.content.FontChoice
import app.geo.SyncId
import app.notes2.Note
import app.board.layout.StateWithNotes
import app.board.layout.ElementState
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

internal class HeaderItemFactoryRest(private val switchingId: Int) : Function1<Any, Any?> {
    override fun invoke(`$p$receiver`: Any): Any? {
        return when (switchingId) {
            6 ->
                (`$p$receiver` as Settings).copy(isEngineeringMode = true)
            8 ->
                (`$p$receiver` as Note).noteUuid
            10 ->
                (`$p$receiver` as Note).noteWidth
            11 ->
                (`$p$receiver` as Note).noteHeight
            19 ->
                (`$p$receiver` as ExportItem).uri
            else -> throw IllegalArgumentException("switchingId " + switchingId)
        }
    }
}
