package app.sync

import app.cash.sqldelight.Query
import app.persistence.Database
import app.settings.about.EngineeringModeTouchListener
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlin.jvm.internal.Ref

/**
 * Shared callback that runs one of several small lambdas, chosen by [id],
 * with [first] and [second] as its captured values. Kinds other than 0 and 5 wait in
 * DispatchingLambdaRest.
 */
class DispatchingLambda(
    val first: Any?,
    val id: Int,
    val second: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (id) {
            0 -> {
                val database = first as Database
                val removedCount = second as Ref.IntRef
                // Counts uuid values, so rows with a null uuid are not included in either count.
                val selectCount = Query(1562296148, arrayOf("ocrRequest"), database.noteQueries.database,
                    "OcrRequest.sq", "selectCount", "SELECT COUNT(uuid) FROM ocrRequest") { it.getLong(0)!! }
                val countBefore = selectCount.executeAsOne()
                database.noteQueries.deleteUnusedOcrRequests()
                // The removed count is derived from the table size before and after the clean-up,
                // not returned by it. For example, 12 rows before and 9 after stores 3 in
                // removedCount.element. Reading the count again after the clean-up is what makes the
                // difference meaningful, so the two counts must stay on either side of the call.
                removedCount.element = (countBefore - selectCount.executeAsOne()).toInt()
                Unit
            }
            else -> {
                val settings = first as Settings
                val fragment = second as AboutSettingsFragment
                val row = p1 as FragmentListItem
                val item: ListItem = row.view
                // The row is not clickable, so it does not react to ordinary taps.
                item.setClickable(false)
                row.setIconResource(R.drawable.ic_engine)
                row.setTitle(row.context.getText(R.string.settings_engine_label))
                row.setSummary("Mark III")
                row.setIconModel(ListItemLines.TWO_LINE)
                val timeRef = Ref.LongRef().apply { element = -1L }
                val countRef = Ref.IntRef()
                // The time and count refs start empty (-1, the listener's no-tap mark) and at zero and are shared with the
                // listener, which keeps its touch state across events.
                val touchListener = EngineeringModeTouchListener(timeRef, countRef, row, fragment)
                item.setBackground(null)
                // The touch listener is attached only while settings.debug is null; otherwise the
                // row has no touch handling here.
                if (settings.debug == null) {
                    item.setOnTouchListener(touchListener)
                }
                Unit
            }
        }
    }
}
