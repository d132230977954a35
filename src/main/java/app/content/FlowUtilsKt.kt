package app.content

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import java.util.NoSuchElementException

// an already completed deferred
val defaultOptions = CompletableDeferred<Unit>().also { it.complete(Unit) }

suspend fun awaitPair(a: Deferred<Any?>, b: Deferred<Any?>): Pair<Any?, Any?> =
    awaitAll(a, b).let { Pair(it[0], it[1]) }

/**
 * Collects the flow up to its first value and returns it; throws NoSuchElementException when the
 * flow completes without emitting.
 */
suspend fun <T> Flow<T>.awaitFirst(): T {
    var found = false
    var result: T? = null
    take(1).collect { value ->
        if (!found) {
            result = value
            found = true
        }
    }
    // A found flag is needed because a null first value is a valid result.
    if (!found) {
        throw NoSuchElementException("Expected at least one element")
    }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/**
 * Each value is transformed in order and emitted only after the previous transform returns.
 */
fun <T, R> Flow<T>.buildFlow(transform: suspend (T) -> R): Flow<R> = flow {
    this@buildFlow.collect { value -> emit(transform(value)) }
}

// resumes only when the continuation still accepts a value
@OptIn(InternalCoroutinesApi::class)
internal fun <T> CancellableContinuation<T>.publish(copy: T) {
    // A null token means the continuation was already resumed or cancelled, so the value is
    // dropped instead of resuming twice.
    val token = tryResume(copy, null) ?: return
    completeResume(token)
}
