/*
 * Tests whether a group's state lies at or right of a minimum x and is taller than half a
 * reference height.
 */
package app.board.layout

class GroupBoundsPredicate(val minPositionX: Float, val height: Float): Function1<GroupState, Boolean> {
    override fun invoke(rect: GroupState): Boolean {
        // With minPositionX 10 and height 200, a state at x 10 with height 101 passes, and one
        // with height 100 fails.
        return rect.positionX >= minPositionX && rect.height > height / 2
    }
}
