package app.noteeditor

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Lifecycle
import androidx.appcompat.content.res.AppCompatResources
import clicks.LifecycleClickListener
import themes.resolveAttribute
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment

class NoteEditorButtonHandler(
    button: ImageButton,
    val fragment: NoteEditorFragment,
    val kind: Int,
) : (View) -> Unit {
    val view: View = button

    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                view as ImageButton
                if (!fragment.viewModel.isClosing) {
                    fragment.binding.colorPicker.setExpanded(true)
                }
            }
            1 -> {
                view as AppCompatImageButton
                if (!fragment.viewModel.isClosing) {
                    fragment.binding.noteEditor.textContainer.showEditor()
                }
            }
            2 -> {
                view as ImageButton
                if (!fragment.viewModel.isClosing) {
                    fragment.viewModel.undoRedo.resetState()
                }
            }
            else -> {
                view as ImageButton
                // Without a fragment view there is nothing to anchor to, so no popup is shown.
                val rootView = fragment.view ?: return
                // Any existing popup is dismissed first so only one menu is ever open.
                fragment.popupWindow?.also {
                    it.dismiss()
                    fragment.popupWindow = null
                }

                // Draw mode ordinal 0 offers note actions and 1 offers only the toggle back to
                // drawing; any other ordinal throws.
                val items = when (fragment.viewModel.drawMode.ordinal) {
                    0 -> {
                        val colorItem = MenuEntry(R.string.noteEditor_noteColor_action) {
                            fragment.binding.colorPicker.setExpanded(true)
                        }
                        val rotateItem = MenuEntry(R.string.noteEditor_rotateNote_action) {
                            fragment.viewModel.undoRedo.rotateStroke()
                        }
                        val resizeItem = MenuEntry(R.string.noteEditor_toggleToResize_voice) {
                            fragment.applyMode(EditorMode.RESIZE)
                        }
                        val text = fragment.viewModel.undoRedo.currentState.textLayer?.content
                        // Blank or missing text shows the add label rather than edit.
                        val textRes = if (!text.isNullOrBlank()) {
                            R.string.noteEditor_editText_action
                        } else {
                            R.string.noteEditor_addText_action
                        }
                        listOf(
                            colorItem,
                            rotateItem,
                            resizeItem,
                            MenuEntry(textRes) { fragment.binding.noteEditor.textContainer.showEditor() },
                        )
                    }

                    1 -> listOf(
                        MenuEntry(R.string.noteEditor_toggleToDraw_voice) {
                            fragment.applyMode(EditorMode.DRAW)
                        },
                    )

                    else -> throw NoWhenBranchMatchedException()
                }

                val context = rootView.context
                val menuLayout = LinearLayout(context).also {
                    it.orientation = LinearLayout.VERTICAL
                    it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    items.forEach { entry ->
                        it.addView(
                            AppCompatButton(context, null).also { b ->
                                b.background = AppCompatResources.getDrawable(context, context.resolveAttribute(android.R.attr.selectableItemBackground).resourceId)
                                b.setTextAppearance(R.style.TextAppearance_PostIt_Body1)
                                b.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                                b.isAllCaps = false
                                b.minHeight = ResourceUtils.dpToPx(context.resources, 48.0f)
                                b.setText(entry.textRes)
                                val lifecycleCallback = fragment.viewLifecycleOwner.lifecycle
                                b.setOnClickListener(
                                    LifecycleClickListener(lifecycleCallback, Lifecycle.State.STARTED) {
                                        // The menu closes on a pick.
                                        fragment.popupWindow?.dismiss()
                                        entry.clickAction.invoke()
                                    },
                                )
                            },
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    }

                    // The menu is limited to half the root width and three quarters of its height.
                    it.measure(View.MeasureSpec.makeMeasureSpec(rootView.width / 2, View.MeasureSpec.AT_MOST),
                               View.MeasureSpec.makeMeasureSpec(rootView.height * 3 / 4, View.MeasureSpec.AT_MOST),
                    )
                }

                val popup = PopupWindow(
                    context,
                    null,
                    R.attr.popupMenuStyle,
                )

                popup.setContentView(menuLayout)
                val measuredWidth = menuLayout.measuredWidth
                val minWidth = ResourceUtils.dpToPx(context.resources, 140.0f)
                // The width never goes below the 140 dp minimum even if the content measures
                // narrower.
                popup.width = if (measuredWidth < minWidth) minWidth else measuredWidth
                popup.height = menuLayout.measuredHeight
                val anchor = fragment.binding.actionMenu ?: return
                popup.showAsDropDown(anchor,
                                     anchor.width,
                                     anchor.height)
                // Focusability is set after showing, so update is needed for it to take effect.
                popup.isFocusable = true
                popup.update()
                fragment.popupWindow = popup
            }
        }
    }
}
