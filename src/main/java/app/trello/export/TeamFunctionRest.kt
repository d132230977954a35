/*
 * Holds two-argument operations picked by kind: error checks, Miro error mapping, a
 * release-version comparator, calls that render composable content, builders for pairs and row
 * models, a list ordering, and folds over coroutine context elements. Each invoke casts both
 * arguments to the types its kind expects, so an argument of the wrong type throws
 * ClassCastException. Any kind without its own branch (other than 0 to 8, 12 and 20 to 28) builds
 * an UnownedBoardsIdsAndNames. The only state is kind, so one instance can serve any number of
 * calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.trello.export

import android.view.View
import app.board.NoteRecord
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.feature.miro.api.MiroApiError
import com.quaranix.postit.feature.miro.api.MiroApiImpl
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import com.quaranix.postit.persistence.settings.Settings
import app.notes2.SelectGroupsForSearch
import app.notes2.SelectNamesForBoards
import app.notes2.UnownedBoardsIdsAndNames
import dialogs.DialogsUi
import ids.EntityUuid
import ids.NoteId
import java.lang.reflect.Type
import java.time.Instant
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import app.export2.MiroApiException
import model.ListEntry
import panels.PanelsUi
import shared.SharedUi
import app.trello.export2.TrelloApiException
import widgets.WidgetsUi

// The kinds of TeamFunction but 9 to 11 and 13 to 19, which nothing in the build makes (their callers are
// out: ResultKtLibraryCopies, ListCopyRest, whatsnew's SortComparator, the row mappers).
class TeamFunctionRest(val kind: Int) : Function2<Any?, Any?, Any?> {

    /**
     * This constructor ignores its first argument and uses the second as the kind.
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        return when (this.kind) {
            0 -> {
                p1 as Int
                val error = p2 as Throwable
                // Kind 0 returns true only when the throwable is a SortGroup; the Int argument is
                // only cast.
                error is SortGroup
            }
            // Kinds 1 and 2 hand the pair to MiroApiImpl, mapping a generic error and a generic
            // error response.
            1 -> MiroApiImpl.mapGenericError(p1 as z7.e_2, p2 as MiroApiImpl.GenericError)
            2 -> MiroApiImpl.mapGenericErrorResponse(p1 as z7.e_2, p2 as MiroApiImpl.GenericError)
            3 -> {
                val type = p1 as Type
                p2 as Throwable
                type == Settings.Debug::class.java
                Unit
            }
            4 -> {
                val first = (p1 as ReleaseNotesItemData).version
                val second = (p2 as ReleaseNotesItemData).version
                // A part that is not a number counts as 0, so "2.x" compares equal to "2.0".
                // Example: for "2.10" against "2.9", the parts are [2, 10] and [2, 9]. They first
                // differ at index 1, where 9.compareTo(10) gives -1, so "2.10" sorts before "2.9".
                val firstParts = first.split(".").map { it.toIntOrNull() ?: 0 }
                val secondParts = second.split(".").map { it.toIntOrNull() ?: 0 }
                // Newer versions sort first; missing parts count as 0.
                var result = 0
                for (index in 0 until Math.max(firstParts.size, secondParts.size)) {
                    val firstPart = firstParts.getOrElse(index) { 0 }
                    val secondPart = secondParts.getOrElse(index) { 0 }
                    if (firstPart != secondPart) {
                        result = secondPart.compareTo(firstPart)
                        break
                    }
                }
                // If no part differs, the result stays 0; for example "1.0" against "1" gives 0.
                result
            }
            5 -> {
                val composer = p1 as i0.y_2
                p2 as Int
                // Kinds 5 to 8 each render one UI module's content into the given composer,
                // passing 1 as the first argument, and return Unit; the Int argument is only cast.
                SharedUi.content(1, composer)
                Unit
            }
            6 -> {
                val composer = p1 as i0.y_2
                p2 as Int
                WidgetsUi.content(1, composer)
                Unit
            }
            7 -> {
                val composer = p1 as i0.y_2
                p2 as Int
                DialogsUi.content(1, composer)
                Unit
            }
            8 -> {
                val composer = p1 as i0.y_2
                p2 as Int
                PanelsUi.content(1, composer)
                Unit
            }
            12 -> {
                val id = p1 as NoteId
                val instant = p2 as Instant
                // Kind 12 pairs the note id with the instant. Kind 23 also builds a pair, but its
                // arguments arrive as index then note, and it returns (note id, index).
                Pair(id, instant)
            }
            20 -> {
                val first = p1 as ListEntry?
                val second = p2 as ListEntry?
                val secondOrder = SharedUi.displayOrder(second!!)
                // The second entry is compared with the first, so entries sort by display order
                // from highest to lowest: with orders 5 and 3, the entry with 5 comes first. A
                // null entry throws NullPointerException at the !!.
                secondOrder.compareTo(SharedUi.displayOrder(first!!))
            }
            21 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // Kind 21 is a fold step that builds a comma-separated list of context elements:
                // starting from "", element A gives "A", then B gives "A, B".
                if (acc.length == 0) element.toString() else "$acc, $element"
            }
            22 -> {
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // Adds the element to the context while keeping any interceptor outermost.
                val removed = acc.minusKey(element.key)
                // Removing the element's key first means adding an element replaces any element
                // with the same key. For example, folding Name into [Job, Dispatcher] gives ((Job,
                // Name), Dispatcher).
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) {
                        CombinedContext(removed, element)
                    } else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) {
                            // When the interceptor was the only other element, the result is just
                            // the new element followed by the interceptor.
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
            }
            23 -> {
                val index = p1 as Int
                val note = p2 as NoteRecord
                Pair(note.id, index)
            }
            24 -> {
                val acc = p1 as Boolean
                p2 as CoroutineContext.Element
                // Kind 24 returns the Boolean accumulator unchanged; the element is only cast.
                acc
            }
            // Kinds 25 and 26 both merge through CoroutineContext.plus, which replaces any element
            // with the same key.
            25 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            26 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            27 -> {
                val uuid = p1 as EntityUuid
                val name = p2 as String
                // Kinds 27, 28 and the default branch each build a row model from an entity uuid
                // and a name, in that order.
                SelectGroupsForSearch(uuid, name)
            }
            28 -> {
                val uuid = p1 as EntityUuid
                val name = p2 as String
                SelectNamesForBoards(uuid, name)
            }
            else -> {
                val boardUuid = p1 as EntityUuid
                val name = p2 as String
                UnownedBoardsIdsAndNames(boardUuid, name)
            }
        }
    }
}
