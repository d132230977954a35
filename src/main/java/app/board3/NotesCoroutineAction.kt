/*
 * Runs the suspend call picked by caseIndex on its argument: 0 copies a list into a new list on
 * Dispatchers.Default, 1 and 2 call BoardApi, and the rest call IdentityApi.
 */
package app.board3

import app.cloudsync.BoardApi
import app.net.auth.IdentityApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotesCoroutineAction(
  val caseIndex: Int,
) : suspend (Any) -> Any? {
  /**
   * Any index outside 0 to 4 ends in getMe.
   */
  override suspend fun invoke(value: Any): Any? = when (caseIndex) {
    0 -> {
      val notes = value as List<*>
      withContext(Dispatchers.Default) {
        notes.asSequence().toList()
      }
    }
    1 -> (value as BoardApi).deleteUserData()
    2 -> (value as BoardApi).listBoards("CreatedFrom")
    3 -> (value as IdentityApi).deleteAvatar()
    4 -> (value as IdentityApi).deleteAccount()
    else -> (value as IdentityApi).getMe()
  }
}
