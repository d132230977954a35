/*
 * Creates a Trello card for one note in a list, named from the note's text.
 */
package app.trello.export2

import com.quaranix.postit.feature.trello.api.TrelloApi
import app.notes2.SelectNotesForTrelloExport

suspend fun createTrelloCard(
    api: TrelloApi,
    options: SelectNotesForTrelloExport,
    token: String,
    listId: String
): TrelloApi.Result<TrelloApi.Card, Nothing> {
    // Digital text is used unless null or empty; otherwise user-provided text, then OCR text, each
    // of which is used even when empty.
    val cardTitle =
        options.digitalText
            .takeUnless { it.isNullOrEmpty() }
            ?: options.userProvidedText
                ?: options.ocrText
    // The name is kept on one line, while the description keeps newlines.
    val name = cardTitle?.replace('\n', ' ', ignoreCase = false)
    val description = cardTitle
    // Group index 0 gives position "1".
    val position = (options.groupIndex + 1).toString()
    return api.createCard(
        token = token,
        listId = listId,
        name = name,
        description = description,
        position = position
    )
}
