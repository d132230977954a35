package app.flow3

import app.core.ActivityResultPayload
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import query.CursorMapper
import query.Query2

/** Maps each emitted query to its result, computed on [context]. */
fun <T : Any> Flow<Query2<T>>.mapExecuted(context: CoroutineContext) = map {
    // Only execution runs on context; downstream operators stay in the collector's context.
    withContext(context) {
        it.execute(CursorMapper(it, 2)).executeAsOne()
    }
}

/** Like [mapExecuted], but executes the query with the other mapper kind. */
fun <T : Any> Flow<Query2<T>>.mapExecutedAlternate(context: CoroutineContext) = map {
    withContext(context) {
        // Differs from mapExecuted only in the CursorMapper argument.
        it.execute(CursorMapper(it, 3)).executeAsOne()
    }
}

/** Maps each emitted query to its awaited result, computed on [context]. */
fun <T : Any> Flow<Query2<T>>.mapAwaited(context: CoroutineContext) = map {
    withContext(context) {
        // Each element is awaited before the next one is mapped.
        ActivityResultPayload.awaitResultSuspend(it)
    }
}
