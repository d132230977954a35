package j5

import androidx.activity.ComponentActivity
import androidx.lifecycle.withStarted

/**
 * Suspends until the activity has started, so a fragment transaction committed next is not made
 * after its state was saved.
 */
suspend fun awaitReady(activity: ComponentActivity) {
    activity.lifecycle.withStarted { }
}
