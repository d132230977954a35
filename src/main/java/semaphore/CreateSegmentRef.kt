/*
 * Casts the untyped id to a Long and the previous argument to a segment; wrong types throw
 * ClassCastException.
 */
package semaphore

object CreateSegmentRef : Function2<Any?, Any?, Any?> {
    override fun invoke(id: Any?, prev: Any?): SemaphoreSegment {
        val idValue = (id as Number).toLong()
        val previous = prev as SemaphoreSegment
        return SemaphoreSegment(idValue, previous, 0)
    }
}
