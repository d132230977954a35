/*
 * Parcelable arguments for a Trello export: the API token, the boards and the notification content
 * intent.
 */
package app.trello.export2

import android.app.PendingIntent
import android.os.Parcelable
import app.content.ParcelableUuid2
import kotlinx.parcelize.Parcelize

@Parcelize
data class Arguments(
    val trelloApiToken: String,
    val boards: List<BoardInformation>,
    val notificationContentIntent: PendingIntent
) : Parcelable {
    init {
        // Board uuids must be unique, so any duplicate makes require throw.
        require(LinkedHashSet<ParcelableUuid2>().apply {
            boards.forEach { add(it.uuid) }
        }.size == boards.size) {
            "Duplicate boards found: $boards"
        }
    }
}
