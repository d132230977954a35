/*
 * A list row on ConstraintLayout that inflates an icon and two text views, reads styled attributes
 * for their content, icon tint, size and scale and an optional trailing widget, then applies a
 * ListItemLines style. setStyle resets the shared defaults before applying header, dense, spacious
 * or automatic spacing. The automatic case runs again on every requestLayout, so a change in the
 * secondary view's visibility switches the spacing on the next layout request. inflateCustomView
 * may be called only once per item.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.MultiViewBinding
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import drawables.DrawableUtils
import androidx.core.content.res.getDimensionPixelSizeOrThrow
import androidx.viewbinding.ViewBindings
import app.ui2.IndexedListItem
import app.ui2.ListItemLines
import app.ui2.ThemeAttributes
import kotlin.NoWhenBranchMatchedException

open class ListItem @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, R.attr.listItemStyle, R.style.Widget_PostIt_ListItem) {
  /**
   * Widget view added by inflateCustomView; a non-null value means the single allowed widget is
   * already present.
   */
  private var inflated: View? = null

  @Suppress("RedundantVisibilityModifier")
  public val icon: ImageView
    get() = views.primaryView as ImageView

  /**
   * Assigned in init; requestLayout checks ::views.isInitialized because layout requests already
   * arrive from the superclass constructor and the inflation in init.
   */
  internal lateinit var views: MultiViewBinding
  /**
   * Changed only through setStyle, which returns early when the value is the same.
   */
  private var style: ListItemLines = ListItemLines.AUTOMATIC
  /**
   * With no drawable, true makes the icon INVISIBLE so it keeps its space, and false makes it
   * GONE.
   */
  var hideIconWhenEmpty: Boolean = false

  init {
    val inflater = LayoutInflater.from(context)
    // Attaches the layout's children directly to this view, so the lookups below search this
    // view's own children.
    inflater.inflate(R.layout.list_item, this)
    val icon =
      ViewBindings.findChildViewById(this, R.id.icon) as ImageView?
    val subtitle =
      ViewBindings.findChildViewById(this, R.id.subtitle) as WatchableTextView?
    val title = ViewBindings.findChildViewById(this, R.id.title) as WatchableTextView?
    if (icon == null ||
      subtitle == null ||
      title == null
    ) {
      // Reports only the first missing view, checked in the order icon, subtitle, title.
      val missingId = when {
        icon == null -> R.id.icon
        subtitle == null -> R.id.subtitle
        else -> R.id.title
      }
      throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(missingId)))
    }
    this.views =
        MultiViewBinding(
            this,
            icon,
            subtitle,
            title,
            3
        )
    style = ListItemLines.AUTOMATIC
    // Together with onViewAdded, this keeps the item and its children from saving and restoring
    // their own state.
    isSaveEnabled = false
    title.visibility = View.GONE
    title.watcher = IndexedListItem(
        this,
        0
    )
    subtitle.visibility = View.GONE
    subtitle.watcher = IndexedListItem(
        this,
        1
    )
    val a =
      context.obtainStyledAttributes(
          attrs,
          ThemeAttributes.TOOLBAR_ATTRS,
          R.attr.listItemStyle,
          R.style.Widget_PostIt_ListItem
      )
    // The default is the current field value (false), so the visibility is recomputed here only
    // when the attribute sets the flag to true.
    val newHideIconWhenEmpty = a.getBoolean(
        R.styleable.ListItem_listItemIconHideWhenEmpty
    , hideIconWhenEmpty)
    if (newHideIconWhenEmpty != hideIconWhenEmpty) {
      hideIconWhenEmpty = newHideIconWhenEmpty
      icon.visibility = when {
        icon.getDrawable() != null -> View.VISIBLE
        hideIconWhenEmpty -> View.INVISIBLE
        else -> View.GONE
      }
    }
    if (a.hasValue(
            R.styleable.ListItem_android_iconTintMode
        )
    ) {
      // Maps the integer attribute to a PorterDuff mode, for example 5 to SRC_IN; a value outside
      // the table throws IllegalArgumentException.
      icon.imageTintMode = when (val tintMode = a.getInt(
          R.styleable.ListItem_android_iconTintMode
      , 9)) {
        3 -> PorterDuff.Mode.SRC_OVER
        5 -> PorterDuff.Mode.SRC_IN
        9 -> PorterDuff.Mode.SRC_ATOP
        14 -> PorterDuff.Mode.MULTIPLY
        15 -> PorterDuff.Mode.SCREEN
        16 -> PorterDuff.Mode.ADD
        else -> throw IllegalArgumentException("Unknown tint mode ".plus(tintMode))
      }
    }
    if (a.hasValue(
            R.styleable.ListItem_android_iconTint
        )
    ) {
      icon.imageTintList = a.getColorStateList(
          R.styleable.ListItem_android_iconTint)
    }
    icon.setImageDrawable(a.getDrawable(R.styleable.ListItem_android_icon))
    run {
      val lp = icon.layoutParams as LayoutParams
      // listItemIconSize is the fallback for both sides: a 24dp size with only a 32dp
      // listItemIconWidth gives a 32dp by 24dp icon, and with no size attributes both sides become
      // 0.
      val defaultDimens =
            a.getDimensionPixelSize(
            R.styleable.ListItem_listItemIconSize
        , 0)
      lp.width = a.getDimensionPixelSize(
          R.styleable.ListItem_listItemIconWidth
      , defaultDimens)
      lp.height = a.getDimensionPixelSize(
          R.styleable.ListItem_listItemIconHeight
      , defaultDimens)
      lp.verticalBias = a.getFloat(
          R.styleable.ListItem_listItemIconBias
      , 0f)
      icon.layoutParams = lp
    }
    // -1 when the attribute is absent; that value and any outside 0 to 7 keep the current scale
    // type.
    icon.scaleType =
        when (a.getInt(
            R.styleable.ListItem_listItemIconScaleType
        , -1)) {
          0 -> ImageView.ScaleType.MATRIX
          1 -> ImageView.ScaleType.FIT_XY
          2 -> ImageView.ScaleType.FIT_START
          3 -> ImageView.ScaleType.FIT_CENTER
          4 -> ImageView.ScaleType.FIT_END
          5 -> ImageView.ScaleType.CENTER
          6 -> ImageView.ScaleType.CENTER_CROP
          7 -> ImageView.ScaleType.CENTER_INSIDE
          else -> icon.scaleType
        }
    title.text =
        a.getText(R.styleable.ListItem_listItemTitle)
    title.setTextAppearance(
        a.getResourceId(
            R.styleable.ListItem_listItemTitleAppearance
        , 0)
    )
    subtitle.text =
        a.getText(R.styleable.ListItem_listItemSubtitle)
    subtitle.setTextAppearance(
        a.getResourceId(
            R.styleable.ListItem_listItemSubtitleAppearance
        , 0)
    )
    val widgetRes = a.getResourceId(
        R.styleable.ListItem_android_widgetLayout, View.NO_ID
    )
    if (widgetRes != View.NO_ID) {
      inflateCustomView(widgetRes)
    }
    // With the attribute absent the index equals the current style, so setStyle changes nothing
    // and the spacing is left to applyAutoLayout via requestLayout; an integer outside the enum's
    // range throws.
    setStyle(ListItemLines.values()[a.getInt(
        R.styleable.ListItem_listItemLines, style.ordinal
    )])
    // The TypedArray goes back to the framework here, so nothing may be read from it after this
    // line.
    a.recycle()
  }

  /**
   * Adds layoutId as a trailing widget pinned to the item's top, end and bottom, and moves the two
   * text views' end to its start; a second call throws IllegalStateException.
   */
  fun inflateCustomView(layoutId: Int): View {
    if (inflated != null) {
      throw IllegalStateException("A widget can only be inflated once")
    }
    // With attachToRoot false the inflater builds layout params from the XML through this parent
    // without adding the view, so they can be replaced before addView.
    val view = LayoutInflater.from(context).inflate(layoutId, this, false)
    view.apply {
      if (inflated != null) {
        throw IllegalStateException("A widget can only be inflated once")
      }
      run {
        val lp = LayoutParams(view.layoutParams)
        lp.width = view.layoutParams.width
        lp.height = view.layoutParams.height
        // 0 is ConstraintLayout's parent id, so the widget is held to the parent's top, end and
        // bottom edges.
        lp.topToTop = 0
        lp.endToEnd = 0
        lp.bottomToBottom = 0
        view.layoutParams = lp
      }
      view.id = R.id.widget
      this@ListItem.addView(view)
    }
    (views.tertiaryView as WatchableTextView).run {
      val lp = layoutParams as LayoutParams
      // -1 clears the end-to-parent constraint, leaving endToStart to stop the text at the
      // widget's start instead of under it.
      lp.endToEnd =
          -1
      lp.endToStart =
          view.id
      layoutParams = lp
    }
    (views.secondaryView as WatchableTextView).run {
      val lp = layoutParams as LayoutParams
      lp.endToEnd =
          -1
      lp.endToStart =
          view.id
      layoutParams = lp
    }

    this.inflated =
        view

    return view
  }

  /**
   * Every change first restores the shared defaults (selectable background, Body1 text, no all
   * caps, dense spacing), so leftovers from the previous style, such as the header's null
   * background, are undone before the branch runs.
   */
  fun setStyle(newStyle: ListItemLines) {
    if (this.style != newStyle) {
      this.style = newStyle
      val primary = (views.tertiaryView as WatchableTextView)
      background = DrawableUtils.resolveDrawable(
          context, android.R.attr
          .selectableItemBackground
      )
      primary.setTextAppearance(R.style.TextAppearance_PostIt_Body1)
      primary.isAllCaps = false
      applyDenseLayout()
      // Ordinal 0 defers to applyAutoLayout, which acts only when the style is AUTOMATIC; 1 and 3
      // end with dense spacing and 4 switches to spacious.
      when (newStyle.ordinal) {
        0 -> applyAutoLayout()
        1 -> Unit
        // Header spacing: no background, overline text, no minimum height, and 8dp icon padding
        // and text margins, which is 16px each at density 2.0.
        2 -> {
          background = null
          primary.setTextAppearance(R.style.TextAppearance_PostIt_Overline)
          setItemMinHeight(0)
          val sDP = resources.displayMetrics
          ViewGeometry.updatePadding(
              icon,
              0,
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  8f,
                  sDP
              ).toInt(), 0,
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  8f,
                  sDP
              ).toInt(),
              5
          )
          val lp = primary.layoutParams as LayoutParams
          lp.topMargin =
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, 8f, sDP
              ).toInt()
          // ConstraintLayout uses a gone margin only when the view that side is constrained to is
          // GONE.
          lp.goneBottomMargin =
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, 8f, sDP
              ).toInt()
          primary.layoutParams = lp;
          (views.secondaryView as WatchableTextView).let {
            val lp = it.layoutParams as LayoutParams
            lp.bottomMargin =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, sDP
                ).toInt()
            lp.goneTopMargin =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, sDP
                ).toInt()
            it.layoutParams = lp
          }
        }
        3 -> applyDenseLayout()
        4 -> applySpaciousLayout()
        else -> throw NoWhenBranchMatchedException()
      }
    }
  }

  /**
   * Dense spacing: 48dp minimum height, 8dp icon padding and 12dp text margins, for example 36px
   * margins at density 3.0.
   */
  fun applyDenseLayout() {
    setItemMinHeight(
        ResourceUtils.dpToPx(resources, 48f)
    )
    val sDP = resources.displayMetrics
    ViewGeometry.updatePadding(
        icon,
        0,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, sDP)
            .toInt(), 0,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, sDP)
            .toInt(),
        5
    )
    val lp = (views.tertiaryView as WatchableTextView).layoutParams as LayoutParams
    lp.topMargin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, sDP).toInt()
    lp.goneBottomMargin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, sDP).toInt()
    (views.tertiaryView as WatchableTextView).layoutParams = lp
    (views.secondaryView as WatchableTextView).let {
      val lp = it.layoutParams as LayoutParams
      lp.bottomMargin =
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, sDP)
              .toInt()
      lp.goneTopMargin =
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, sDP)
              .toInt()
      it.layoutParams = lp
    }
  }

  /**
   * Spacious spacing: 64dp minimum height with 16dp icon padding and text margins, used when the
   * secondary view is visible or by setStyle ordinal 4.
   */
  fun applySpaciousLayout() {
    setItemMinHeight(ResourceUtils.dpToPx(
        resources,
        64f
    ))
    val sDP = resources.displayMetrics
    ViewGeometry.updatePadding(
        icon,
        0,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP).toInt(),
        0,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP).toInt(),
        5
    )
    val lp = (views.tertiaryView as WatchableTextView).layoutParams as LayoutParams
    lp.topMargin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP).toInt()
    lp.goneBottomMargin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP).toInt()
    (views.tertiaryView as WatchableTextView).layoutParams = lp
    (views.secondaryView as WatchableTextView).let {
      val lp = it.layoutParams as LayoutParams
      lp.bottomMargin =
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP)
              .toInt()
      lp.goneTopMargin =
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, sDP)
              .toInt()
      it.layoutParams = lp
    }
  }

  /**
   * Setting minHeight or a child's layout params requests layout again, which calls back into
   * applyAutoLayout through requestLayout; the flag makes those nested calls return at once.
   */
  private var updating = false

  // Picks the spacious or dense layout depending on whether the subtitle is shown.
  fun applyAutoLayout() {
    if (updating) {
      return
    }
    updating = true
    try {
      if (style != ListItemLines.AUTOMATIC) {
          return
      }
      if ((views.secondaryView as WatchableTextView).visibility == View.VISIBLE) {
          applySpaciousLayout()
      } else {
          applyDenseLayout()
      }
    } finally {
        updating = false
    }
  }

  // The item's minimum height in pixels for the current style (0 for a header).
  private fun setItemMinHeight(height: Int) {
    minHeight = height
  }

  override fun onViewAdded(child: View) {
    super.onViewAdded(child)
    child.isSaveEnabled =
        false
  }

  /**
   * Each request recomputes the icon's visibility from its current drawable and reruns the
   * automatic spacing, so a new drawable or secondary-view visibility is picked up here.
   */
  override fun requestLayout() {
    super.requestLayout()
    if (::views.isInitialized) {
      icon.visibility = when {
        icon.drawable != null -> View.VISIBLE
        hideIconWhenEmpty -> View.INVISIBLE
        else -> View.GONE
      }
      applyAutoLayout()
    }
  }

  /**
   * Runs after super, so this view's own flag already holds the new value when propagateEnabled is
   * called; setEnabled does the same.
   */
  override fun setClickable(clickable: Boolean) {
    super.setClickable(clickable)
    ViewGeometry.propagateEnabled(this)
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    ViewGeometry.propagateEnabled(this)
  }

  companion object {
    const val DEFAULT_VALUE =
        0
  }
}
