// Kinds 1 and up of the DispatchingFunction2 bag, waiting on classes still out of the build; move
// each branch back into DispatchingFunction2 once it compiles.
package app.board.layout

import androidx.recyclerview.widget.RecyclerView
import app.analytics.BulletStyle
import app.archive.LambdaDispatcher
import app.attributions.AttributedViewHolder
import app.attributions.Attribution
import app.board.export.Group
import app.board.export.XlsxExporter
import app.debugmenu.DebugSettingsSection
import app.debugmenu.NoteExportLambda
import app.grid.GridContext
import app.grid.IndexedSegment
import app.grid.InsetPaddingHolder
import app.grid.OffsetLambda
import app.noteeditor.DragTextView
import app.shape.IntentUtils
import app.support.AppUtils
import app.text.TextOffsets
import app.ui2.BoardSource
import app.widgets.ClickableItems
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.common.ui.FocusClearingEditText
import com.quaranix.postit.feature.settings.attributions.AttributionsFragment
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Runs one of several two-argument callbacks chosen by kind, with first and second captured at
 * construction and cast per branch; kind 0, kinds above 11 and negative kinds all go to the else
 * branch.
 */
class DispatchingFunction2Rest(val first: Any?, val kind: Int, val second: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Takes the kind last and drops the extra Int argument.
     */
    constructor(first: Any?, second: Any?, ignored: Int, kind: Int) : this(first, kind, second)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {

        1 -> {
            first as GridContext
            second as IntArray
            p1 as Int
            p2 as IndexedSegment


            // Kind 1 applies one OffsetLambda, built from the index, context, segment and array,
            // to every segment of the context.
            BoardSource.applyToEach(
                first.segments,
                OffsetLambda(p1, first, p2, second)
            )
            Unit
        }

        2 -> {
            first as LinkedHashSet<Any?>
            second as Map<*, *>
            p1 as Int
            p2 as NoteGroup
            // The group's notes are mapped through a LambdaDispatcher that holds the group and the
            // map, then copied into a list before W runs on it.
            val sequence = rp.m_2.S(p2.noteList.asSequence(), LambdaDispatcher(p2, 2, second))
            val notes = sequence.toMutableList()
            nm.u_2.W(notes)
            first.add(
                Group(
                    groupId = p1,
                    name = p2.title ?: "",
                    notes = notes,
                    uuid = p2.state.uuid
                )
            )

            // Returns the sequence, not the list stored in the Group.
            sequence
        }

        3 -> {
            first as Settings.Debug
            second as () -> Unit
            p1 as i0.y_2
            p2 as Int
            // Kinds 3 to 8 render with p1 and a constant 1; p2 is only type-checked.
            DebugSettingsSection.render(first, second, p1, 1)
        }

        4 -> {
            first as DeveloperSettingsFragment
            second as Settings
            p1 as i0.y_2
            p2 as Int
            first.renderContent(second, p1, 1)
        }

        5 -> {
            first as FeatureFlagsDeveloperSettingsFragment
            second as Settings
            p1 as i0.y_2
            p2 as Int
            first.renderContent(second, p1, 1)
        }

        6 -> {
            first as SurveyResultsDeveloperSettingsFragment
            second as Settings
            p1 as i0.y_2
            p2 as Int
            first.renderContent(second, p1, 1)
        }

        7 -> {
            first as SurveysDeveloperSettingsFragment
            second as Settings
            p1 as i0.y_2
            p2 as Int
            first.renderContent(second, p1, 1)
        }

        8 -> {
            first as t0.j_2
            second as () -> Unit
            p1 as i0.y_2
            p2 as Int
            ClickableItems.clickableItem(first, second, p1, 1)
        }

        9 -> {
            first as FocusClearingEditText
            second as DragTextView
            p1 as Int
            p2 as Int
            // A null text gives null, which never equals the pointer id, so snap and pointer are
            // reset to null and -1.
            if (first.getText()
                    ?.let { TextOffsets.indexAt(p1, it) } != second.getActivePointerId()
            ) {
                second.setSnapDegrees(null)
                second.setActivePointerId(-1)
            }

            val get = second.listStyleListener
            if (get != null) {
                val current = second.textSync.current()
                // The listener gets the current style's bullet style, or NONE when there is none.
                get.invoke(if (current != null) c5_2.bulletStyle(current) else BulletStyle.NONE)
            }
            Unit
        }

        10 -> {
            first as Array<CoroutineContext?>
            second as Ref.IntRef
            p1 as Unit
            p2 as CoroutineContext.Element

            // Writes each element into the next slot and then advances the counter, so the array
            // must have room for every element passed.
            first[second.element++] = p2
            Unit
        }

        11 -> {
            first as XlsxExporter
            second as Ref.IntRef
            p1 as Int
            p2 as Group
            // Exports the group's notes with 3 and a lambda holding the group index, exporter and
            // shared counter.
            rp.i_2(
                p2.notes.asSequence(),
                3,
                NoteExportLambda(p1, first, second)
            )
        }

        else -> {
            first as AttributionsFragment
            second as RecyclerView
            p1 as AttributedViewHolder
            p2 as Attribution

            // The else branch opens the attribution's URL in a custom tab using the RecyclerView's
            // context; the view holder is unused.
            IntentUtils.launchCustomTab(first.customTabsLauncher, second.context, p2.url)
            Unit
        }
    }
}
