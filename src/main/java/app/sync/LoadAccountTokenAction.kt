/*
 * Fetches the current account, wraps its user id in a BoardModel when one exists, and looks up the
 * account token with it.
 */
package app.sync

import app.note.BoardModel
import app.shape.IntentUtils
import storage.AppDatabase

suspend fun NoteRepository.loadAccountToken(): Any? {
    val account = accountsRepository.awaitCurrent()
    val accountId = account.identity?.user?.id
    val ids = accountId?.let(::BoardModel)
    return IntentUtils.accountTokenFor((database as AppDatabase).dao, context, ids)
}
