/*
 * A text-formatting toolbar that inflates its buttons into itself and turns their events into
 * callbacks carrying plain values. The typeface button forwards an item id, and the alignment
 * group forwards checked ids. The list-style PopupButton is filled with one entry per style in
 * listTypes plus a final "NONE" entry. It forwards the chosen id to toolbarListener, and markerFor
 * later maps that id back to a marker. The close-keyboard button calls textListener, and it is
 * shown and the typeface button is positioned according to ToolbarConfig.
 */
package com.quaranix.postit.feature.noteeditor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnAttach
import androidx.core.view.updateLayoutParams
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemTextToolsBinding
import app.noteeditor.BulletMarker
import app.noteeditor.NoteListItem
import app.noteeditor.NumberedMarker
import editor.TextToolsState
import app.analytics.BulletStyle
import kotlinx.coroutines.launch
import util.ToolbarConfig

class TextToolsView(
  context: Context,
  attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

  /**
   * Passing this as the parent attaches the inflated layout to this view.
   */
  internal val binding = ItemTextToolsBinding.inflate(LayoutInflater.from(context), this)

  val listState: TextToolsState by lazy { TextToolsState(this) }

  var toolbarListener: ((String) -> Unit)? = null
  var alignmentListener: ((Int) -> Unit)? = null
  var typefaceListener: ((String) -> Unit)? = null
  var textListener: (() -> Unit)? = null

  private var styleItems: List<NoteListItem> = emptyList()

  /** A list style the list button offers: its label, icon and the marker it puts before each item. */
  private class ListType(val titleRes: Int, val iconRes: Int, val bulletSpan: app.noteeditor.Style)

  /**
   * mapOf keeps insertion order, so the menu lists numbered, then bulleted, then dashed.
   */
  private val listTypes = mapOf(
    BulletStyle.NUMBERED to ListType(
      titleRes = R.string.noteEditor_numberedList_label,
      iconRes = R.drawable.ic_list_number,
      bulletSpan = NumberedMarker('.', 1, 1)
    ),
    BulletStyle.BULLETED to ListType(
      titleRes = R.string.noteEditor_bulletedList_label,
      iconRes = R.drawable.ic_list_bullet,
      bulletSpan = BulletMarker('\u2022')
    ),
    BulletStyle.DASHED to ListType(
      titleRes = R.string.noteEditor_dashedList_label,
      iconRes = R.drawable.ic_list_dash,
      bulletSpan = BulletMarker('\u2013')
    )
  )

  /** The marker the list style with this item id puts before each line; null for no list. */
  fun markerFor(itemId: String): app.noteeditor.Style? =
    listTypes.entries.firstOrNull { it.key.name == itemId }?.value?.bulletSpan

  private var isExpanded = false

  init {
    setBackgroundColor(context.getColor(R.color.gray60))
    clipChildren = false
    minHeight = ResourceUtils.dpToPx(resources, 56f)

    binding.run {
      // Only the id is forwarded; the button's own selection is left for the owner to update.
      actionTypeface.onItemSelected = { item, _ -> typefaceListener?.invoke(item.itemId) }
      actionTypeface.onItemChanged = { item -> actionTypeface.contentDescription = item.itemName }
      actionTypeface.onMenuOpened = { isExpanded = true }

      // Only checks are forwarded; unchecking a button produces no callback.
      textAlignmentGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
        if (isChecked) alignmentListener?.invoke(checkedId)
      }

      listTypes
        .map { (style, action) ->
          NoteListItem(context.getString(action.titleRes), style.name)
        }
        .plus(NoteListItem(context.getString(R.string.noteEditor_noList_label), "NONE"))
        .let { styles ->
          actionListStyle.run {
            onItemSelected = { item, _ -> toolbarListener?.invoke(item.itemId) }
            onItemChanged = { item -> contentDescription = item.itemName }

            // Starts on the last entry, the no-list item with id "NONE".
            setItems(ArrayList(styles), styles.last())

            onMenuOpened = { isExpanded = true }
          }
        }

      actionCloseKeyboard.setOnClickListener { textListener?.invoke() }

      if (isInEditMode) {
        actionTypeface.setIconResource(R.drawable.ic_font_kalam)
      } else {
        doOnAttach {
          // Outside layout previews, the icon is set in a coroutine on the scope that
          // ViewGeometry.lifecycleScope gives for this view, which is requested only after the
          // view is attached.
          ViewGeometry.lifecycleScope(this@TextToolsView).launch {
            actionTypeface.setIconResource(R.drawable.ic_font_kalam)
          }
        }
      }

      val closeKeyboardEnabled = ToolbarConfig.closeKeyboardEnabled
      actionTypeface.updateLayoutParams<ConstraintLayout.LayoutParams> {
        // With the close-keyboard button shown, the typeface button sits at the start; otherwise
        // it is centred.
        horizontalBias = if (closeKeyboardEnabled) 0f else 0.5f
        // Screens wider than 400 dp pack the chain, narrower ones spread it inside.
        horizontalChainStyle = if (resources.displayMetrics.widthPixels > ResourceUtils.dpToPx(resources, 400f)) ConstraintLayout.LayoutParams.CHAIN_PACKED else ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
      }
      // GONE rather than INVISIBLE, so the hidden button takes no space in the chain.
      actionCloseKeyboard.visibility = if (closeKeyboardEnabled) View.VISIBLE else View.GONE
    }
  }
}
