/*
 * Maps a single argument to a result through one shared class, with the constructor's kind
 * choosing the branch. Some kinds wrap an id from the argument in a list through ListUtils.of.
 * Others build a DialogFragmentFactory from a FragmentFactory and a fixed code. The value must
 * have the type its branch expects, or the cast throws ClassCastException.
 */
package app.board.layout

import app.collections.ListUtils
import app.fragment.FragmentFactory
import app.library.DialogFragmentFactory
import app.shape.IntentUtils
import app.widget.WidgetState
import kotlin.jvm.internal.Lambda

// One-argument lambdas sharing a class; kind selects the body.
internal class CaseLambda(arity: Int, val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {
  /**
   * Kinds 0, 1, 5 and 20 share the same body. A DialogFragmentFactory kind does not map to an
   * equal code: kind 17 passes 16, and any kind not listed falls to the else branch with 21.
   */
  override fun invoke(value: Any?): Any? = when (kind) {
    0 -> ListUtils.of((value as NoteGroup).id)
    1 -> ListUtils.of((value as NoteGroup).id)
    2 -> DialogFragmentFactory(value as FragmentFactory, 0)
    3 -> DialogFragmentFactory(value as FragmentFactory, 1)
    4 -> DialogFragmentFactory(value as FragmentFactory, 2)
    5 -> ListUtils.of((value as NoteGroup).id)
    6 -> DialogFragmentFactory(value as FragmentFactory, 3)
    7 -> DialogFragmentFactory(value as FragmentFactory, 4)
    8 -> DialogFragmentFactory(value as FragmentFactory, 5)
    9 -> DialogFragmentFactory(value as FragmentFactory, 6)
    10 -> DialogFragmentFactory(value as FragmentFactory, 7)
    11 -> DialogFragmentFactory(value as FragmentFactory, 8)
    12 -> DialogFragmentFactory(value as FragmentFactory, 9)
    13 -> DialogFragmentFactory(value as FragmentFactory, 10)
    14 -> DialogFragmentFactory(value as FragmentFactory, 11)
    15 -> DialogFragmentFactory(value as FragmentFactory, 12)
    16 -> DialogFragmentFactory(value as FragmentFactory, 13)
    17 -> DialogFragmentFactory(value as FragmentFactory, 16)
    18 -> ListUtils.of((value as Group).id)
    19 -> DialogFragmentFactory(value as FragmentFactory, 17)
    20 -> ListUtils.of((value as NoteGroup).id)
    // Only this branch passes the id through IntentUtils.transform before wrapping it.
    21 -> ListUtils.of(IntentUtils.transform((value as NoteGroup).id))
    22 -> DialogFragmentFactory(value as FragmentFactory, 18)
    23 -> DialogFragmentFactory(value as FragmentFactory, 19)
    24 -> DialogFragmentFactory(value as FragmentFactory, 20)
    // Kind 25 only checks that the value is a Throwable and returns Unit, so it acts as a no-op
    // consumer that still rejects other types.
    25 -> {
      value as Throwable
      Unit
    }
    // The else branch catches every kind above 26 and any negative kind.
    26 -> ListUtils.of((value as WidgetState).id)
    else -> DialogFragmentFactory(value as FragmentFactory, 21)
  }
}
