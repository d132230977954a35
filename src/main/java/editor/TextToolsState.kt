package editor

import android.view.View
import app.analytics.AnalyticsTracker
import app.di.AppComponent
import com.quaranix.postit.PostItApplication

/** What the note editor's text tools read from the app: its analytics (menu events). */
class TextToolsState(view: View) {
    val analytics: AnalyticsTracker =
        ((view.context.applicationContext as PostItApplication).generatedComponent() as AppComponent).analyticsProvider.get()
}
