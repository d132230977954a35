/*
 * Turns navigation arguments into explicit intents for the main activity. The kind fixed at
 * construction decides which argument type is expected and which action string is used.
 * AppIntents.createActionIntent builds the base intent, and the argument's URI is set on it as
 * data.
 */
package app.di

import android.content.Context
import android.content.Intent
import app.navigation.AddNoteToBoard
import app.navigation.CreateNote
import app.navigation.EditNote
import app.navigation.NoteEditArguments
import app.navigation.ShowBoard
import app.navigation.ShowBoardDestination as ShowNote

// kind 0 edits or creates a note, 1 shows a note, anything else shows a board
class ActionIntentFactory(
    val launcher: AppIntents,
    val kind: Int,
) : (Context, Any?) -> Intent {
    override fun invoke(
        context: Context,
        arguments: Any?
    ): Intent = when (kind) {
        0 -> {
            // The arguments must be a NoteEditArguments, or the cast throws ClassCastException;
            // kind 1 and every other kind likewise need ShowNote and ShowBoard.
            val target = arguments as NoteEditArguments
            // Editing gets its own action, while creating and adding to a board share one action,
            // so only the data URI differs between those two.
            val action = when (target) {
                is EditNote -> "com.quaranix.postit.intent.action.EDIT_NOTE"
                is CreateNote, is AddNoteToBoard -> "com.quaranix.postit.intent.action.CREATE_NOTE"
            }
            launcher.createActionIntent(action).setData(target.toUri())
        }

        1 -> {
            val note = (arguments as ShowNote)
            launcher.createActionIntent("com.quaranix.postit.intent.action.VIEW_NOTE").setData(note.toUri())
        }

        else -> {
            // Only the board intent carries the arguments object itself as an extra, next to its
            // URI.
            val board = arguments as ShowBoard
            launcher.createActionIntent("com.quaranix.postit.intent.action.VIEW_BOARD")
                .setData(board.toUri())
                .putExtra("com.quaranix.postit.intent.extra.ARGUMENTS", board)
        }
    }
}
