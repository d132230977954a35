/*
 * Inflates the note editor fragment layout and gathers its child views into a
 * FragmentNoteEditorBinding. The root is inflated unattached and is added to the parent only on
 * request. Each child is then looked up by resource id in one fixed order. Views whose absence is
 * checked stop the build at the first gap through missingView, which throws a NullPointerException
 * naming that id; the other views reach the binding as null when absent. The object itself is a
 * three-argument function, so it can be passed wherever an inflate function of that shape is
 * expected.
 */
package app.noteeditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider
import com.quaranix.postit.feature.noteeditor.NoteColorPickerView
import com.quaranix.postit.feature.noteeditor.NoteEditorView
import com.quaranix.postit.feature.noteeditor.TextToolsView
import com.quaranix.postit.feature.noteeditor.ToolsView
import com.quaranix.postit.feature.noteeditor.databinding.FragmentNoteEditorBinding
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton
import com.quaranix.postit.feature.noteeditor.resize.NoteGridView
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView

/**
 * Holds no state; each invoke inflates a new view tree and builds a new binding around it.
 */
object NoteEditorBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentNoteEditorBinding> {
  /**
   * Returns only a fully built binding, or throws. A missing checked view is reported through
   * missingView. A view that is found under an id but is of a different class than its cast makes
   * the as cast throw ClassCastException instead.
   */
  override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNoteEditorBinding {
    // The view is always inflated with attachToRoot false, so layout params come from parent while
    // attaching stays under the caller's control through attachToParent.
    val root = inflater.inflate(R.layout.fragment_note_editor, parent, false)
    // Attaching happens before any lookup, so if a later lookup fails, root has already been added
    // to parent when the exception is thrown.
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, otherwise this line throws a NullPointerException.
      parent!!.addView(root)
    }
    // id is reassigned before every lookup so that, when a check fails, missingView receives the
    // id of the view just searched for. Lookups stop at the first failure, and later ids are never
    // searched.
    var id = R.id.action_changeContentScaleMode
    // findChildViewById searches the views below root. The nullable cast turns an absent view into
    // null, which the check below turns into an error.
    val actionChangeContentScaleMode = ViewBindings.findChildViewById<View>(root, id) as ContentScaleModeButton?
    if (actionChangeContentScaleMode == null) {
      return missingView(root, id)
    } else {
      id = R.id.action_color
      // actionColor and actionMenu are not checked, so a layout without them still binds and the
      // binding receives null for them.
      val actionColor = ViewBindings.findChildViewById<View>(root, id) as ImageButton?
      id = R.id.action_menu
      val actionMenu = ViewBindings.findChildViewById<View>(root, id) as ImageButton?
      id = R.id.action_quickAdd
      val actionQuickAdd = ViewBindings.findChildViewById<View>(root, id) as MaterialButton?
      if (actionQuickAdd == null) {
        return missingView(root, id)
      } else {
        id = R.id.action_redo
        val actionRedo = ViewBindings.findChildViewById<View>(root, id) as ImageButton?
        if (actionRedo == null) {
          return missingView(root, id)
        } else {
          id = R.id.action_redo_space
          val actionRedoSpace = ViewBindings.findChildViewById<View>(root, id) as Space?
          id = R.id.action_rotate
          // actionRotate and actionText are unchecked as well and may be null in the binding, so
          // code that reads them must handle null.
          val actionRotate = ViewBindings.findChildViewById<View>(root, id) as ImageButton?
          id = R.id.action_text
          val actionText = ViewBindings.findChildViewById<View>(root, id) as AppCompatImageButton?
          id = R.id.action_undo
          val actionUndo = ViewBindings.findChildViewById<View>(root, id) as ImageButton?
          if (actionUndo == null) {
            return missingView(root, id)
          } else {
            id = R.id.action_undo_space
            val actionUndoSpace = ViewBindings.findChildViewById<View>(root, id) as Space?
            id = R.id.background
            // background, colorPickerTop and divider are looked up as plain View, so any view
            // class passes here; only their absence fails.
            val background = ViewBindings.findChildViewById<View>(root, id)
            if (background == null) {
              return missingView(root, id)
            } else {
              id = R.id.bottom_bar
              // bottomBar is nullable in the binding, and its absence does not stop the build.
              val bottomBar = ViewBindings.findChildViewById<View>(root, id) as ConstraintLayout?
              id = R.id.brush_size_slider
              val brushSizeSlider = ViewBindings.findChildViewById<View>(root, id) as BrushSizeSlider?
              if (brushSizeSlider == null) {
                return missingView(root, id)
              } else {
                id = R.id.color_picker
                val colorPicker = ViewBindings.findChildViewById<View>(root, id) as NoteColorPickerView?
                if (colorPicker == null) {
                  return missingView(root, id)
                } else {
                  id = R.id.color_picker_top
                  val colorPickerTop = ViewBindings.findChildViewById<View>(root, id)
                  if (colorPickerTop == null) {
                    return missingView(root, id)
                  } else {
                    id = R.id.content
                    val content = ViewBindings.findChildViewById<View>(root, id) as ConstraintLayout?
                    if (content == null) {
                      return missingView(root, id)
                    } else {
                      id = R.id.divider
                      val divider = ViewBindings.findChildViewById<View>(root, id)
                      if (divider == null) {
                        return missingView(root, id)
                      } else {
                        id = R.id.draw_title
                        val drawTitle = ViewBindings.findChildViewById<View>(root, id) as TextView?
                        if (drawTitle == null) {
                          return missingView(root, id)
                        } else {
                          id = R.id.editor_resize_toggle
                          // editorResizeToggle and guideCenterVertically are unchecked too, while
                          // the keyboard guideline looked up right after them is required.
                          val editorResizeToggle = ViewBindings.findChildViewById<View>(root, id) as IconSwitch?
                          id = R.id.guide_center_vertically
                          val guideCenterVertically = ViewBindings.findChildViewById<View>(root, id) as Space?
                          id = R.id.keyboard_guideline
                          val keyboardGuideline = ViewBindings.findChildViewById<View>(root, id) as Guideline?
                          if (keyboardGuideline == null) {
                            return missingView(root, id)
                          } else {
                            id = R.id.note_added
                            val noteAdded = ViewBindings.findChildViewById<View>(root, id) as TextView?
                            if (noteAdded == null) {
                              return missingView(root, id)
                            } else {
                              id = R.id.note_editor
                              // noteEditor is cast to NoteEditorView, so the layout must declare
                              // that class or a subclass at this id.
                              val noteEditor = ViewBindings.findChildViewById<View>(root, id) as NoteEditorView?
                              if (noteEditor == null) {
                                return missingView(root, id)
                              } else {
                                id = R.id.note_editor_bottom
                                val noteEditorBottom = ViewBindings.findChildViewById<View>(root, id) as Barrier?
                                if (noteEditorBottom == null) {
                                  return missingView(root, id)
                                } else {
                                  id = R.id.note_editor_container
                                  val noteEditorContainer = ViewBindings.findChildViewById<View>(root, id) as FrameLayout?
                                  if (noteEditorContainer == null) {
                                    return missingView(root, id)
                                  } else {
                                    id = R.id.note_resize_view
                                    val noteResizeView = ViewBindings.findChildViewById<View>(root, id) as NoteResizeView?
                                    if (noteResizeView == null) {
                                      return missingView(root, id)
                                    } else {
                                      id = R.id.resize_grid_view
                                      val resizeGridView = ViewBindings.findChildViewById<View>(root, id) as NoteGridView?
                                      if (resizeGridView == null) {
                                        return missingView(root, id)
                                      } else {
                                        id = R.id.resize_title
                                        val resizeTitle = ViewBindings.findChildViewById<View>(root, id) as TextView?
                                        if (resizeTitle == null) {
                                          return missingView(root, id)
                                        } else {
                                          id = R.id.size_selector
                                          val sizeSelector = ViewBindings.findChildViewById<View>(root, id) as RecyclerView?
                                          if (sizeSelector == null) {
                                            return missingView(root, id)
                                          } else {
                                            id = R.id.text_tools_bar
                                            val textToolsBar = ViewBindings.findChildViewById<View>(root, id) as TextToolsView?
                                            if (textToolsBar == null) {
                                              return missingView(root, id)
                                            } else {
                                              id = R.id.text_tools_bar_guideline
                                              val textToolsBarGuideline = ViewBindings.findChildViewById<View>(root, id) as Guideline?
                                              if (textToolsBarGuideline == null) {
                                                return missingView(root, id)
                                              } else {
                                                id = R.id.toolbar
                                                val toolbar = ViewBindings.findChildViewById<View>(root, id) as MaterialToolbar?
                                                if (toolbar == null) {
                                                  return missingView(root, id)
                                                } else {
                                                  id = R.id.tools
                                                  // tools is the last lookup, so reaching its else
                                                  // branch means every checked view was found.
                                                  val tools = ViewBindings.findChildViewById<View>(root, id) as ToolsView?
                                                  if (tools == null) {
                                                    return missingView(root, id)
                                                  } else {
                                                    // root is cast to ConstraintLayout, so the top-level
                                                    // element of the layout must be one. The arguments
                                                    // follow the binding constructor's parameter order,
                                                    // and any unchecked view may be null here.
                                                    return FragmentNoteEditorBinding(
                                                      root as ConstraintLayout, actionChangeContentScaleMode, actionColor,
                                                      actionMenu, actionQuickAdd, actionRedo,
                                                      actionRotate, actionText, actionUndo,
                                                      background, bottomBar, brushSizeSlider, colorPicker,
                                                      content, divider, drawTitle,
                                                      editorResizeToggle, guideCenterVertically, keyboardGuideline, noteAdded,
                                                      noteEditor, noteResizeView,
                                                      resizeGridView, resizeTitle, sizeSelector, textToolsBar,
                                                      textToolsBarGuideline, toolbar, tools
                                                    )
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Declared to return Nothing, so each call site can write return missingView(...) inside a
   * function that must return a binding; it never returns normally.
   */
  private fun missingView(root: View, id: Int): Nothing {
    // getResourceName yields the full package:type/entry name, so the message points at the exact
    // layout id. An id unknown to the resources makes this call throw Resources.NotFoundException
    // before the NullPointerException is built.
    val resourceName = root.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: $resourceName")
  }
}
