/*
 * Adds two UUIDs from each received item to a caller-owned ordered set: first and second of a
 * UuidPair for kind 0, otherwise the drawing and image UUIDs of a SelectAllUuids.
 */
package app.sync

import app.selection.SelectAllUuids
import java.util.LinkedHashSet
import java.util.UUID

class UuidCollector(
    private val uuids: LinkedHashSet<UUID>,
    private val kind: Int,
) : Function1<Any?, Unit> {

    /**
     * Call the function with the given arguments.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // An item of another type throws ClassCastException here.
                p1 as UuidPair
                uuids.add(p1.first.uuid)
                uuids.add(p1.second.uuid)
            }

            else -> {
                p1 as SelectAllUuids
                uuids.add(p1.drawingImageUuid.uuid)
                uuids.add(p1.imageUuid.uuid)
            }
        }
    }
}
