package com.quaranix.postit

import android.app.Application
import app.di.AppComponent
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * The test's application once its start has settled: every start imports the welcome board into the
 * app's one database file and settings in the background; that import is awaited and its boards are
 * deleted, so a test that opens the database itself finds it empty.
 */
fun startedApp(): Application = RuntimeEnvironment.getApplication().also { app ->
    val component = (app as PostItApplication).generatedComponent() as AppComponent
    runBlocking { component.welcomeBoardInitializerProvider.get().job.await() }
    val boards = component.databaseProvider.get().boardQueries
    boards.deleteBoards(boards.selectAll(true).executeAsList().map { it.uuid })
}

/** Marks the account intro as shown, as after a first start, so the library that a test opens is not covered by it. */
fun AppComponent.introShown() {
    runBlocking { settingsRepositoryProvider.get().update { it.copy(lastShownAccountIntroPopupTime = java.time.Instant.EPOCH) } }
}
