package app.analytics

import android.content.Context

object ScreenUtils {
    /** A device whose smallest screen side is at least 600dp counts as a tablet. */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
