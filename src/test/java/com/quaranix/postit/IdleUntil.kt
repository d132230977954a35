package com.quaranix.postit

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds (the app's work on other threads posts back to it). */
fun idleUntil(condition: () -> Boolean) {
    repeat(500) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

/**
 * The welcome board, read from the database once its import is done (the import job's own value is the
 * repository's shared board list, whose replay may still be the list from before the import).
 */
fun app.di.AppComponent.welcomeBoard(): app.notes2.SelectAllBoards = kotlinx.coroutines.runBlocking {
    welcomeBoardInitializerProvider.get().job.await()
    databaseProvider.get().boardQueries.selectAll(false).executeAsList().first { it.welcomeBoardID != null }
}
