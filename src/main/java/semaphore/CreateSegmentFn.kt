/*
 * Builds a SemaphoreSegment from a numeric id and the previous segment, passing zero as the third
 * argument.
 */
package semaphore

object CreateSegmentFn : Function2<Any?, Any?, Any?> {
    override fun invoke(id: Any?, prev: Any?): SemaphoreSegment {
        val segmentId = (id as Number).toLong()
        val previous = prev as SemaphoreSegment
        return SemaphoreSegment(segmentId, previous, 0)
    }
}
