/*
 * Applies one token in a way chosen by kind: setting it as the selected board in settings, passing
 * it to a Miro board, user or account call, dropping a stored account that holds it, joining it to
 * a string, or slicing it.
 */
package app.trello.export

import com.quaranix.postit.feature.miro.api.MiroApiImpl
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.Settings

class AccountTokenLookup(
    val token: String,
    val kind: Int,
) : Function1<Any?, Any?> {
    override operator fun invoke(obj: Any?): Any? {
        return when (kind) {
            0 -> (obj as Settings).copy(selectedBoardId = token)
            1 -> MiroApiImpl.getBoards(token, obj as MiroApiImpl.ApiService)
            2 -> MiroApiImpl.getUser(token, obj as MiroApiImpl.ApiService)
            3 -> MiroApiImpl.getAccount(token, obj as MiroApiImpl.ApiService)
            // Keeps the account only when its token differs from this one.
            4 -> (obj as Accounts.Trello?)?.takeIf { it.accessToken != token }
            5 -> (obj as Accounts.Miro?)?.takeIf { it.accessToken != token }
            6 -> {
                val str = obj as String
                if (str.isBlank()) {
                    // A blank input is kept only if it is at least as long as the token, so three
                    // spaces beat a two-character token.
                    return if (str.length >= token.length) str else token
                }
                token + str
            }
            else -> token.substring(obj as IntRange)
        }
    }
}
