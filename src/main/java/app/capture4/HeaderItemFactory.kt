/*
 * A single function object whose behaviour is picked by the switching id given at construction.
 * Each invoke casts its argument to the type that id expects and returns a value derived from it,
 * so a wrongly typed argument fails with ClassCastException. Ids 0, 1, 28 and the fallback return
 * changed Settings copies, fit for settings updates as CapturePreviewTipSuspend does with id 0.
 * The other ids read fields, convert sync entries or format text.
 */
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

class HeaderItemFactory(private val switchingId: Int) : Function1<Any, Any?> {
    override fun invoke(`$p$receiver`: Any): Any? {
        return when (switchingId) {
            0 ->
                (`$p$receiver` as Settings).copy(hasShownManualAssistTip = true)
            1 ->
                (`$p$receiver` as Settings).copy(hasUserMadeSuccessfulCapture = true)
            2 -> {
                // The list needs at least two elements; a count that is not an integer becomes 0,
                // so ["a", "7"] gives (SyncId("a"), 7) and ["a", "x"] gives (SyncId("a"), 0).
                val annotations = `$p$receiver` as List<String>
                Pair(SyncId(annotations[0]), annotations[1].toIntOrNull() ?: 0)
            }
            3 -> {
                val entry = `$p$receiver` as Map.Entry<*, *>
                // This is the reverse of case 2: an entry with value 7 becomes [id string, "7"],
                // and toInt drops any fraction, so 7.9 also gives "7".
                listOf((entry.key as SyncId).toString(), (entry.value as Number).toInt().toString())
            }
            4 -> {
                val fontChoice = `$p$receiver` as FontChoice
                fontChoice.context.getText(fontChoice.labelId)
            }
            5 -> {
                val fragmentListItem = `$p$receiver` as FragmentListItem
                fragmentListItem.setIconResource(R.drawable.ic_settings_engineering)
                fragmentListItem.setTitle("Engineering Mode")
                fragmentListItem.setSummary(
                    "This section is only available to developers and QA staff. It must be explicitly" +
                            " enabled and is not visible in shipping app versions.")
                // The item is changed in place, so nothing but Unit is returned.
                Unit
            }
            7 ->
                (`$p$receiver` as String).trim()
            9 ->
                (`$p$receiver` as Note).contentImageUuid
            12 ->
                (`$p$receiver` as Note).sizeClass
            13 ->
                (`$p$receiver` as Note).engineUuid
            14 ->
                (`$p$receiver` as Note).noteCorners
            15 ->
                (`$p$receiver` as StateWithNotes).state.uuid
            16 ->
                (`$p$receiver` as ElementState).uuid
            17 ->
                (`$p$receiver` as String).isNotEmpty()
            18 ->
                (`$p$receiver` as Map.Entry<*, *>).key as SyncId
            20 ->
                (`$p$receiver` as Response<*>).body()
            21 -> {
                val body = (`$p$receiver` as Response<*>).body() as ResponseBody?
                body?.byteStream()!!
            }
            22 -> {
                // The key must be a String; the entry "mode" to 2 yields "  • mode = 2".
                val entry = `$p$receiver` as Map.Entry<*, *>
                "  \u2022 ${entry.key as String} = ${entry.value}"
            }
            23 ->
                (`$p$receiver` as Throwable) is IOException
            24 ->
                (`$p$receiver` as String).trim().ifEmpty { null }
            25 ->
                (`$p$receiver` as Version).major
            26 ->
                (`$p$receiver` as Version).minor
            27 ->
                (`$p$receiver` as Version).development
            28 -> {
                val settings = `$p$receiver` as Settings
                // The count goes up by exactly one, for example 4 to 5.
                settings.copy(boardsCreated = settings.boardsCreated + 1)
            }
            else -> {
                // Every id without its own branch, such as 6 or 19, lands here and also increments
                // boardsCreated.
                val settings = `$p$receiver` as Settings
                settings.copy(boardsCreated = settings.boardsCreated + 1)
            }
        }
    }
}
