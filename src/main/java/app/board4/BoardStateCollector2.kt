/*
 * Routes one flow's values into the board container fragment's UI, with the kind fixed at
 * construction deciding how each value is read. Kind 0 treats it as an optional session marker on
 * one view, kind 1 as a flag controlling the toolbar menu, and any other kind as a null signal
 * that resets the session controls. Each branch casts the value, so its type must match the kind.
 */
package app.board4

import androidx.core.content.ContextCompat
import app.animation2.setPaddingEndCompat
import app.fragments.navigationInput
import app.library.VisibilityCoroutine
import app.logging.Log2
import app.menu.inflateMenu
import app.navigation.ExistingBoardAction
import app.shape.tintWithColor
import app.widget.endDrawable
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import kotlinx.coroutines.flow.FlowCollector

class BoardStateCollector2(
    val fragment : BoardContainerFragment,
    val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                fragment.binding.g.apply {
                    if (value == null) {
                        endDrawable = null
                        setPaddingEndCompat(0)
                    } else {
                        // The icon is loaded and the padding set only when no end drawable exists;
                        // later emissions reuse the icon and only retint it.
                        val drawable = endDrawable ?: ContextCompat.getDrawable(context, R.drawable.ic_active_session)!!.also {
                            endDrawable = it
                            // update padding
                            val paddingStart = paddingStart + compoundDrawablePadding
                            // End padding is start padding plus the drawable gap plus the icon
                            // width, e.g. 16 + 8 + 24 = 48 px, so the end inset mirrors the start
                            // inset with room for the icon.
                            setPaddingEndCompat(paddingStart + it.intrinsicWidth)
                        }
                        drawable.tintWithColor(fragment.binding.g.context.getColor(R.color.colorConnected))
                    }
                }
            }
            1 -> {
                val showImportMenu = value as Boolean
                // Clearing on every emission means true leaves the toolbar empty, while false
                // rebuilds the board menu from scratch.
                fragment.binding.l.menu.clear()
                if (!showImportMenu) {
                    fragment.binding.l.inflateMenu(
                        R.menu.board,
                        BoardMenuItemListener(fragment, 7)
                    )
                }
            }
            else -> {
                // Only null passes the cast to Void?; any other value throws ClassCastException.
                updateSessionState(value as Void?)
            }
        }
    }

    private suspend fun updateSessionState(v: Void?) {
    	Log2.debug("Session state is %s", v)
        fragment.updatePlusButtonPointer(fragment.navigationInput() !is ExistingBoardAction)
        fragment.binding.k.onClickListener = VisibilityCoroutine(fragment, null)
        fragment.showChildFragment(fragment.boardSlot)
        fragment.binding.k.isChecked = false
        fragment.updateChildInsets()
    }
}
