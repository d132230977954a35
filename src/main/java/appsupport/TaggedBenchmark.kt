/*
 * Logs timing for one labeled run under a tag. Start records the label and the time, each split
 * logs the milliseconds since the previous split or the start, and end logs the total and clears
 * the label. The label doubles as the state flag, so start must come before split and end, and end
 * must come before the next start.
 */
package appsupport

import timber.log.Timber
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TaggedBenchmark(val tag: String) : Benchmark() {
    var message: String? = null
    var startTime: Long = 0L
    var lastSplitTime: Long = 0L

    override fun end() {
        message.apply { if (this == null) throw IllegalStateException("Start must be called before ending") }
        Timber.tag(tag).d(String.format(
            "%s: end, %d ms",
            message,
            (System.nanoTime() - startTime).toDuration(DurationUnit.NANOSECONDS).inWholeMilliseconds,
        ))
        message = null
    }

    override fun split(label: String) {
        message.apply { if (this == null) throw IllegalStateException("Start must be called before split") }
        val now = System.nanoTime()
        // Example: a split 1,250,000 ns after the last one logs 1 ms, because inWholeMilliseconds
        // truncates.
        Timber.tag(tag).d(String.format(
            "%s: %5d ms, %s",
            message,
            (now - lastSplitTime).toDuration(DurationUnit.NANOSECONDS).inWholeMilliseconds,
            label,
        ))
        lastSplitTime = now
    }

    override fun splitFormat(format: String, vararg args: Any?) {
        split(label = format.format(Locale.ROOT, *args))
    }

    override fun start(label: String) {
        message.apply { if (this != null) throw IllegalStateException("End must be called before starting again") }
        message = label
        startTime = System.nanoTime()
        lastSplitTime = startTime
        Timber.tag(tag).d(String.format("%s: start", message))
    }

    override fun startFormat(format: String, vararg args: Any?) {
        start(format.format(Locale.ROOT, *args))
    }
}
