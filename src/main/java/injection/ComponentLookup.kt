package injection

import android.content.Context
import dagger.hilt.internal.GeneratedComponentManager

/** The application's component, for classes the system creates without injection (widget receivers). */
object ComponentLookup {
    fun generatedComponent(context: Context): Any =
        (context.applicationContext as GeneratedComponentManager<*>).generatedComponent()
}
