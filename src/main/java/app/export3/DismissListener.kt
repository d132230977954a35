package app.export3

import android.content.DialogInterface
import app.board.layout.BoardTransactionAction
import kotlin.jvm.internal.Ref

/**
 * Dismiss listener of a dialog; kind 1 is the board's merge confirmation: a dialog dismissed
 * without an answer (back, outside touch) answers its result false. After a button the result is
 * already given, and is not given twice.
 */
class DismissListener(val kind: Int, val target: Any) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            1 -> {
                val action = target as BoardTransactionAction
                if (!(action.first as Ref.BooleanRef).element) {
                    action.invoke(false)
                }
            }
        }
    }
}
