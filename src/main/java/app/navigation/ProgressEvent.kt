package app.navigation

import android.net.Uri

/** Arguments that can be written as a post-it: link. */
interface ProgressEvent {
    fun toUri(): Uri
}
