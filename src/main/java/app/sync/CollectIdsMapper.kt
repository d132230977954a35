/*
 * Drains a cursor into a caller-owned set of UUIDs, with kind choosing which id type the
 * selector's result is cast to before its uuid is taken.
 */
package app.sync

import app.content.ParcelableUuidHolder
import app.geo.FolderId
import app.geo.NoteId
import java.util.LinkedHashSet
import java.util.UUID

class CollectIdsMapper(
    private val collected: LinkedHashSet<UUID>,
    private val selector: w5.d_2,
    private val kind: Int,
) : Function1<a6.a_2, z5.d_2> {

	/**
	 * Call the function with the given arguments.
	 */
    override fun invoke(cursor: a6.a_2): z5.d_2 {
        // Each branch repeats until the b of the value from cursor.f() is false, then returns the
        // constructor's own set wrapped in z5.d_2, so the caller also sees the additions. The
        // LinkedHashSet keeps first-seen order and ignores duplicate ids. Kind 0 casts to
        // ParcelableUuidHolder, 1 to FolderId, and 2 and every other kind to NoteId. A result of
        // another type throws ClassCastException.
        when (kind) {
            0 -> {
                while (true) {
                    val increment = cursor.f()
                    if (!(increment.b as Boolean)) {
                        return z5.d_2(collected)
                    }
                    val id = selector.a.invoke(cursor) as ParcelableUuidHolder
                    collected.add(id.uuid)
                }
            }

            1 -> {
                while (true) {
                    val increment = cursor.f()
                    if (!(increment.b as Boolean)) {
                        return z5.d_2(collected)
                    }
                    val id = selector.a.invoke(cursor) as FolderId
                    collected.add(id.uuid)
                }
            }

            2 -> {
                while (true) {
                    val increment = cursor.f()
                    if (!(increment.b as Boolean)) {
                        return z5.d_2(collected)
                    }
                    val id = selector.a.invoke(cursor) as NoteId
                    collected.add(id.uuid)
                }
            }

            else -> {
                while (true) {
                    val increment = cursor.f()
                    if (!(increment.b as Boolean)) {
                        return z5.d_2(collected)
                    }
                    val id = selector.a.invoke(cursor) as NoteId
                    collected.add(id.uuid)
                }
            }
        }
    }
}
