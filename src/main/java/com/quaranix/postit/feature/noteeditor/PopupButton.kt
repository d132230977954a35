/*
 * A Material button that holds a list of items, shows the selected one and reports choices to its
 * owner through callbacks. A tap offers the next item in the list and a long press opens a popup
 * menu of every item, which can also be opened by dragging. Neither path changes the selection
 * itself: the owner receives onItemSelected and must call selectItem or selectItemById to commit
 * it. The button then fires onItemChanged and rebuilds the menu. setItems must run before any
 * selection, because selectItem requires the item to be in the list.
 */
package com.quaranix.postit.feature.noteeditor

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Menu
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import androidx.appcompat.widget.PopupMenu
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R
import app.noteeditor.NoteListItem
import themes.colorFromAttribute
import themes.resolveAttribute
import app.content.ErrorReporter

class PopupButton(
  context: Context,
  attrs: AttributeSet?
) : MaterialButton(context, attrs),
  View.OnClickListener,
  View.OnLongClickListener {

  private var items: List<NoteListItem> = emptyList()
  private lateinit var selectedItem: NoteListItem

  var onItemSelected: ((NoteListItem, Boolean) -> Unit)? = null
  var onItemChanged: ((NoteListItem) -> Unit)? = null
  var onMenuOpened: (() -> Unit)? = null

  private val menuHelper = PopupMenu(context, this)

  init {
    // Converts 14 dp to whole pixels for the top inset, and the bottom inset mirrors it.
    insetTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics).toInt()
    insetBottom = insetTop
    elevation = 0f
    minHeight = ResourceUtils.dpToPx(resources, 56f)
    iconPadding = 0
    iconGravity = MaterialButton.ICON_GRAVITY_TEXT_TOP
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
    stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.asl_popup_button)
    stateListAnimator.jumpToCurrentState()
    setOnClickListener(this)
    setOnLongClickListener(this)
    setOnTouchListener(menuHelper.dragToOpenListener)

    // Ripple follows the theme's primary color, either a plain color or a color state list resource
    val value = context.resolveAttribute(R.attr.colorPrimary)
    val resourceId = value.resourceId
    // A resource id of 0 means the attribute holds a plain color in data rather than a reference
    // to a resource.
    rippleColor = if (resourceId == 0) {
      ColorStateList.valueOf(value.data)
    } else {
      c5_2.getColorStateList(context, resourceId)
    }
  }

  @Keep
  fun getBackgroundColor(): Int {
    // Returns the tint for the current drawable state, so pressed or checked states give their own
    // color, or 0 when no tint list is set.
    return backgroundTintList?.let ColorStateList@{ stateList ->
      return@ColorStateList stateList.getColorForState(drawableState, stateList.defaultColor)
    } ?: 0
  }

  @Keep
  fun getTextColor(): Int = currentTextColor

  override fun setPressed(
    value: Boolean
  ) {
    super.setPressed(value)
    // Refreshing here keeps drawableState current for getBackgroundColor and the state list
    // animator.
    refreshDrawableState()
  }

  fun selectItemById(
    id: String
  ) {
    val item = items.find { it.itemId == id }

    if (item == null) {
      // An unknown id is reported and ignored instead of throwing, unlike selectItem, which fails
      // its require.
      IllegalArgumentException("No item with ID $id, available items: ${items.map { it.itemId }}").let(ErrorReporter::report)
      return
    }

    selectItem(item)
  }

  fun selectItem(
    item: NoteListItem
  ) {
    // Reselecting the current item returns early, so onItemChanged does not fire again and the
    // menu is not rebuilt.
    if (::selectedItem.isInitialized && item == selectedItem) return
    require(item in items)

    selectedItem = item
    onItemChanged?.invoke(item)
    menuHelper.rebuildMenu()
  }

  fun setItems(
    items: ArrayList<NoteListItem>,
    selectedItem: NoteListItem
  ) {
    require(items.isNotEmpty())
    this.items = items
    selectItem(selectedItem)
  }

  override fun onClick(v: View) {
    if (items.isNotEmpty()) {
      // Wraps around to the start: with 3 items and the last one selected, the index becomes 3,
      // and 3 % 3 = 0 picks the first item.
      val index = items.indexOf(selectedItem) + 1
      val item = items[index % items.size]
      onItemSelected?.invoke(item, false)
    }
  }

  override fun onLongClick(v: View): Boolean {
    if (items.isEmpty()) return false
    // Marks the button selected while the menu is open; the dismiss listener set in rebuildMenu
    // clears it.
    isSelected = true
    menuHelper.rebuildMenu()
    menuHelper.show()
    onMenuOpened?.invoke()
    return true
  }

  private fun PopupMenu.rebuildMenu() {
    menu.clear()

    items.forEach { item ->
      val itemId = item.itemId
      // Items are matched by itemId, and only the selected one gets a colorPrimary span across its
      // whole name.
      val itemName = when (itemId == selectedItem.itemId) {
        true -> SpannableString(item.itemName)
          .apply {
            val color = context.colorFromAttribute(R.attr.colorPrimary)
            setSpan(ForegroundColorSpan(color), 0, item.itemName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
          }
          .let { it as CharSequence }
        false -> item.itemName
      }

      menu.add(Menu.NONE, Menu.NONE, Menu.NONE, itemName)
        .setOnMenuItemClickListener {
          // The menu path passes true, while a tap passes false, so the owner can tell the two
          // apart.
          onItemSelected?.invoke(item, true)
          return@setOnMenuItemClickListener true
        }
    }

    setOnDismissListener { isSelected = false }
  }

  override fun setBackgroundColor(
    color: Int
  ) {
    // Tints the existing background rather than replacing the drawable, so the shape and ripple
    // stay in place.
    backgroundTintList = ColorStateList.valueOf(color)
  }

  override fun setChecked(
    checked: Boolean
  ) {
    super.setChecked(checked)
    refreshDrawableState()
  }

  override fun setTextColor(
    @ColorInt color: Int
  ) {
    val colors = ColorStateList.valueOf(color)
    // Goes through the ColorStateList overload so the icon tint follows a plain color too.
    setTextColor(colors)
  }

  override fun setTextColor(
    colors: ColorStateList
  ) {
    super.setTextColor(colors)
    // The icon is tinted with the text color
    iconTint = colors
  }
}
