/*
 * Small stateless helpers for the notes database code: reading a cursor column as a double, a
 * linear solve, hash mixing, string building, and releasing or reporting objects. Because none of
 * them keeps state, they can be called in any order from any thread.
 */
package app.notes2

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import app.cash.sqldelight.db.SqlCursor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import app.content.ErrorReporter

object DbUtils {

    fun readDouble(cursor: SqlCursor, index: Int): Double {
        // A null column value throws NullPointerException at the !! instead of returning a
        // default.
        return cursor.getDouble(index)!!.toDouble()
    }

    fun solveForX(scale: Float, offset: Float, target: Float, denom: Float): Float {
        // Solves scale * offset + denom * x = target for x; e.g. scale 2, offset 3, target 10,
        // denom 4 gives (10 - 6) / 4 = 1.0. A zero denom gives infinity or NaN under float rules,
        // not an exception.
        return (target - scale * offset) / denom
    }

    @JvmStatic
    fun combineHash(first: Int, second: Int, scale: Int): Int {
        // An Int's hashCode is the value itself, so first 3, second 4, scale 31 gives (3 + 4) * 31
        // = 217; overflow wraps silently.
        return (first.hashCode() + second) * scale
    }

    @JvmStatic
    fun combineHashFlag(base: Int, mult1: Int, flag: Boolean): Int {
        return (flag.hashCode() + base) * mult1
    }

    fun joinFields(prefix: String, infix1: Int, infix2: String, infix3: Int, suffix: String): String {
        // Int parts are concatenated in decimal, e.g. "a", 1, "-", 2, "b" gives "a1-2b".
        return prefix + infix1 + infix2 + infix3 + suffix
    }

    fun appendFields(prefix: String, infix: Int, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(infix).append(suffix)
    }

    // Releases the resource in the way its type offers.
    @Throws(Exception::class)
    fun closeResource(resource: AutoCloseable) {
        if (resource is AutoCloseable) {
            resource.close()
        } else if (resource is ExecutorService) {
            if (resource !== ForkJoinPool.commonPool() && !resource.isTerminated) {
                resource.shutdown()
                var interrupted = false
                var terminated = false
                while (!terminated) {
                    try {
                        terminated = resource.awaitTermination(1, TimeUnit.DAYS)
                    } catch (e: InterruptedException) {
                        if (!interrupted) {
                            resource.shutdownNow()
                            interrupted = true
                        }
                    }
                }
                if (interrupted) Thread.currentThread().interrupt()
            }
        } else if (resource is TypedArray) {
            resource.recycle()
        } else if (resource is MediaMetadataRetriever) {
            resource.release()
        } else if (resource is MediaDrm) {
            resource.release()
        } else {
            throw IllegalArgumentException()
        }
    }

    fun reportIllegalState(message: String) {
        ErrorReporter.report(IllegalStateException(message))
    }

    fun appendPair(builder: StringBuilder, first: Float, separator: String, second: Float, end: String) {
        builder.append(first)
        builder.append(separator)
        builder.append(second)
        builder.append(end)
    }
}
