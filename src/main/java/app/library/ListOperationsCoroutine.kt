/*
 * Combines two inputs into one result, with caseId fixed at construction choosing the rule. The
 * possible rules drop one board from a board list, map grouped notes against a selection, pass two
 * feature flags on together, keep boards matching a value, or fold the entries of one key-value
 * store into another. invoke casts both arguments unchecked, so callers must pass the types the
 * chosen case expects.
 */
package app.library

import app.archive.LambdaDispatcher
import com.quaranix.postit.persistence.remoteconfig.featureflags.model.FeatureFlagInfo
import app.note.Board
import app.note.BoardModel
import notedetails.GroupWithNotes
import app.geo.ItemId

/**
 * Combines two upstream values into one result; [caseId] selects which combination runs.
 */
class ListOperationsCoroutine(private val caseId: Int) {
    suspend operator fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseId) {
            0 -> {
                var res = (p1 as Pair<Any?, List<Board>>)
                val excludedBoardId = (p2 as ItemId?)
                // A null id returns the pair unchanged. Otherwise only the board list is filtered;
                // for example, boards A, B, C with B excluded become A, C.
                if (excludedBoardId != null) {
                    res = res.copy(second = res.second.filter { it.uuid != excludedBoardId })
                }
                res
            }
            1 -> {
                val groups = (p1 as List<GroupWithNotes>)
                val selectedNotes = (p2 as Set<*>)
                // Each group's notes are mapped with a LambdaDispatcher built from that group and
                // the selection. The results are concatenated in group order.
                groups.flatMap { (group, notes) ->
                    notes.asSequence().map(LambdaDispatcher(group, 18, selectedNotes))
                }
            }
            2 -> {
                val flag1 = p1 as FeatureFlagInfo?
                val flag2 = p2 as FeatureFlagInfo?

                nm.l_2.j0(arrayOf(flag1, flag2))
            }
            3 -> {
                val boards = (p1 as List<Board>)
                val userId = (p2 as BoardModel?)
                // Boards are kept when their userId equals p2. A null p2 keeps only boards whose
                // userId is null.
                boards.filter { it.userId == userId }
            }
            else -> {
                val current = p1 as t3.e_2
                val incoming = p2 as v3.b_2

                // Copy only the entries whose keys the incoming preferences do not have yet
                val incomingKeys = incoming.a().keys.map { it.a }
                // Only keys missing from incoming are copied, so where both sides have a key,
                // incoming wins. For example, current {a=1, b=2} and incoming {b=5} give {b=5,
                // a=1}.
                val addedMapping = current.a().filterKeys { it !in incomingKeys }
                val merged = v3.b_2(nm.d0_2.e0(incoming.a()), false)
                // Values of any type other than the six listed are skipped without notice.
                addedMapping.forEach { (k, v) ->
                    when (v) {
                        is String -> merged.e(v3.d_2(k), v)
                        is Int -> merged.e(v3.d_2(k), v)
                        is Long -> merged.e(v3.d_2(k), v)
                        is Boolean -> merged.e(v3.d_2(k), v)
                        is Float -> merged.e(v3.d_2(k), v)
                        is Set<*> -> merged.e(r8.w_2.S(k), v)
                    }
                }
                v3.b_2(nm.d0_2.e0(merged.a()), true)
            }
        }
    }
}
