package app.board4

import android.net.Uri
import android.view.View

class BoardLambdaDispatcher(val caseId: Int) : (Any?) -> Any? {
      override fun invoke(p1: Any?): Any? {
        return when (caseId) {
          // Enabled views qualify, except a GroupNameItem that is not hidden.
          0 -> (p1 as View).let { it.isEnabled && (it !is GroupNameItem || !it.active) }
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
