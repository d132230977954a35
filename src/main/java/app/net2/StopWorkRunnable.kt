package app.net2

/**
 * Runnable used to stop work.
 */
class StopWorkRunnable(
	val processor: j5.f_2,
	val token: j5.k_2,
	val mNeedsReschedule: Boolean,
	val mStartId: Int
) : Runnable {

	override fun run() {
		run stop@{
			val workSpecId = token.a.a
			// Rescheduled stops skip the token check and always stop the work.
			if (mNeedsReschedule) {
				// The processor state is read and changed only while holding processor.k.
				val wrapper = synchronized(processor.k) {
					processor.b(workSpecId)
				}
				j5.f_2.d(wrapper, mStartId)
			} else {
				val wrapper = synchronized(processor.k) {
					// Work that is already in the foreground is left alone.
					if (processor.f[workSpecId] != null) {
						i5.q_2.a()
						return@stop
					}
					// Only stop the work if this token still belongs to it.
					val runs = processor.h[workSpecId] as Set<*>?
					if (runs == null || !runs.contains(token)) {
						return@stop
					}
					processor.b(workSpecId)
				}
				j5.f_2.d(wrapper, mStartId)
			}
		}
		// return@stop leaves only the inner block, so this logging runs on every path.
		i5.q_2.a()
		i5.q_2.b("StopWorkRunnable")
	}
}
