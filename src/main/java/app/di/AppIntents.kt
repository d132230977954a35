/*
 * Holds the routes that build intents for the app's screens. Each route pairs a Route with a
 * RouteSpec that wraps a factory bound back to this instance with a fixed kind. The
 * app.di.ActionIntentFactory routes call createActionIntent, so their intents are explicit and
 * target MainActivity.
 */
package app.di

import android.content.Context
import android.content.Intent
import androidx.compose.ui.platform.a_2
import com.quaranix.postit.MainActivity
import com.quaranix.postit.app.ActionIntentFactory as AppIntentsLambda
import lambdas.IndexedLambda
import app.navigation.CreateNote
import app.contract.ActivityLauncher as Route
import app.contract.StoreFactory as RouteSpec

class AppIntents(
    val context: Context,
) {
    val appIntentRoute: Route = Route(0, RouteSpec(IndexedLambda(6), AppIntentsLambda(this, 0)))

    val capture: Route = Route(0, RouteSpec(IndexedLambda(6), AppIntentsLambda(this, 1)))

    val importNotes: Route = Route(0, RouteSpec(IndexedLambda(6), AppIntentsLambda(this, 2)))

    /**
     * Kinds 0, 1 and 2 pick edit or create, view note and view board in ActionIntentFactory, and 2
     * reaches its else branch.
     */
    val noteEditRoute: Route = Route(0, RouteSpec(IndexedLambda(6), ActionIntentFactory(this, 0)))

    // the edit route, started with fresh note arguments
    val createNote: RouteSpec = RouteSpec(noteEditRoute, a_2(3, CreateNote(false)))

    val noteViewRoute: Route = Route(0, RouteSpec(IndexedLambda(6), ActionIntentFactory(this, 1)))

    val boardViewRoute: Route = Route(0, RouteSpec(IndexedLambda(6), ActionIntentFactory(this, 2)))

    fun createActionIntent(action: String): Intent =
        Intent(context, MainActivity::class.java).setAction(action)
}
