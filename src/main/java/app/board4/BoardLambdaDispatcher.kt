package app.board4

import android.net.Uri
import android.view.View
import com.quaranix.postit.feature.board.BoardView

class BoardLambdaDispatcher(val caseId: Int) : (Any?) -> Any?, View.OnClickListener {
      private var views: Array<out Any?> = emptyArray()

      // A click on a group (board, group, title) or on a group's title (title, board, group).
      constructor(board: BoardView, group: NoteGroupView, title: GroupNameEditText) : this(6) {
        views = arrayOf(board, group, title)
      }

      constructor(title: GroupNameEditText, board: BoardView, group: NoteGroupView) : this(7) {
        views = arrayOf(title, board, group)
      }

      // A group click selects the group, ends title editing and opens the group's popup (its
      // delete, layout type and title note actions); a title click selects its group and puts
      // focus in the title.
      override fun onClick(v: View) {
        when (caseId) {
          6 -> {
            val board = views[0] as BoardView
            board.setSelectedGroup((views[1] as NoteGroupView).groupUuid())
            (views[2] as GroupNameEditText).clearFocus()
            board.popupHolder.openGroupPopup(board.groupViews.getValue((views[1] as NoteGroupView).groupUuid()))
          }
          7 -> {
            val board = views[1] as BoardView
            val group = views[2] as NoteGroupView
            board.setSelectedGroup(group.groupUuid())
            board.focusGroupName(group)
          }
        }
      }

      override fun invoke(p1: Any?): Any? {
        return when (caseId) {
          // Enabled views qualify, except a GroupNameItem that is not shown (a hidden handle stays
          // in place, invisible).
          0 -> (p1 as View).let { it.isEnabled && (it !is GroupNameItem || it.active) }
          1 -> (p1 as Sequence<*>).iterator()
          2 -> {
            val str = p1 as String
            // The limit of 2 keeps '=' inside the value intact; for "a=b=c" the pair is ("a",
            // "b=c"), and for "a" the value is null.
            val s = str.splitToSequence('=', limit = 2)
                .map(BoardLambdaDispatcher(5) /* Uri.decode */)
                .toList()

            val parameterName = s[0]
            val argument = s.getOrNull(1)

            Pair(parameterName, argument)
          }
          3 -> (p1 as Pair<*, *>).first == "token"
          // Throws if the second value is null.
          4 -> (p1 as Pair<*, *>).second as String
          5 -> Uri.decode(p1 as String)
          else -> Unit
        }
      }
    }
