/*
 * Draws a group title strip for a horizontally scrolling note RecyclerView. On each draw it finds
 * the list child nearest the list's horizontal center and the next nearest one. The center child's
 * group name goes in the primary title, and a neighbour from a different group has its name shown
 * in the secondary title, with both fading and sliding by their offsets. Titles are measured and
 * placed lazily in measureTitles, guarded by needsMeasure, which onLayout and requestLayout set
 * again. recyclerView must be assigned before the first draw outside edit mode.
 */
package com.quaranix.postit.feature.notedetails

import android.content.Context
import android.graphics.Canvas
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MultiViewBinding
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsRecyclerView as NoteCenteringRecyclerView
import app.shape.clamp
import com.melsanor.apputils.appcompat.ui.Interpolators
import notedetails.NoteItemViewHolder
import app.animation2.DigitSpan
import androidx.viewbinding.ViewBindings
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class GroupTitleView
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

  companion object {
    /**
     * The sign of offset is ignored. Below 0.5, alpha falls linearly from 1 toward 0.5. From 0.5
     * on, it falls twice as fast and reaches 0 at 0.75: offset 0.6 gives 1 - (0.5 + 0.2) = 0.3.
     */
    @JvmStatic
    fun fadeAlphaForOffset(offset: Float): Float =
      if (abs(offset) < 0.5f) {
        1f - abs(offset)
      } else {
        val fadeInStart = 0.5f
        val alpha = fadeInStart + 2 * (abs(offset) - fadeInStart)
        1f - min(1f, alpha)
      }
  }

  // Read on every draw outside edit mode, so an unassigned value throws there.
  lateinit var recyclerView: NoteCenteringRecyclerView

  // True until measureTitles has measured and placed the titles; set again whenever layout is
  // requested so the next draw redoes that work.
  private var needsMeasure = true

  val titleBinding: MultiViewBinding

  // The DigitSpan is inclusive at both ends, so text inserted at its bounds falls inside it.
  val subtitleText: SpannableStringBuilder

  init {
    val inflater = LayoutInflater.from(context)
    inflater.inflate(R.layout.layout_group_title_view, this)

    // A missing child fails construction with the missing resource's name in the message.
    val titleView = ViewBindings.findChildViewById<TextView>(this, R.id.title)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.title))
    val altTitleView = ViewBindings.findChildViewById<TextView>(this, R.id.title_alt)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.title_alt))
    val subtitleView = ViewBindings.findChildViewById<TextView>(this, R.id.toolbar_subtitle)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.toolbar_subtitle))
    titleBinding = MultiViewBinding(this, titleView, altTitleView, subtitleView, 2)

    subtitleText = SpannableStringBuilder("").apply {
      setSpan(DigitSpan(), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    setHorizontalFadingEdgeEnabled(true)
    setFadingEdgeLength(
      TypedValue.applyDimension(
        /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
        /* value = */ 8f,
        /* metrics = */ resources.displayMetrics,
      ).toInt()
    )
    // A ViewGroup skips its own draw by default, and the horizontal fading edges are only drawn
    // there.
    setWillNotDraw(false)

    // Sample content for layout previews, where no RecyclerView exists.
    if (isInEditMode) {
      titleView.text = "Group A"
      altTitleView.alpha = 0f
      subtitleText.replace(0, subtitleText.length, "1 of 42")
      subtitleView.text = subtitleText
    }
  }

  fun getRecyclerView(): RecyclerView = recyclerView
  
  // Titles are centered on the parent's center, not on this view's own.
  fun measureTitles() {
    if (!needsMeasure) return

    // Horizontal center of the parent, relative to this view.
    val centerX = (parent as View).width / 2 - left
    // Example: parent width 1000, left 100 and width 900 give centerX 400 and maximumWidth
    // min(500, 400) * 2 = 800. The widest box stays symmetric around centerX inside this view, and
    // the fade bands are then taken off.
    val maximumWidth = Math.min(width - centerX, centerX) * 2
    val usableWidth = maximumWidth - horizontalFadingEdgeLength * 2
    val titlesWidth = View.MeasureSpec.makeMeasureSpec(
      usableWidth,
      View.MeasureSpec.AT_MOST
    )
    
    val titleViews = titleBinding
    val tertiaryView = titleViews.tertiaryView as TextView
    val secondaryView = titleViews.secondaryView as TextView
    val primaryView = titleViews.primaryView as TextView

    // The subtitle is measured first so that the titles' height limit can leave room for it at the
    // bottom.
    tertiaryView.measure(titlesWidth, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
    val titlesHeight = View.MeasureSpec.makeMeasureSpec(height - tertiaryView.measuredHeight, View.MeasureSpec.AT_MOST)
    primaryView.measure(titlesWidth, titlesHeight)
    secondaryView.measure(titlesWidth, titlesHeight)

    tertiaryView.layout(
      centerX - tertiaryView.measuredWidth / 2, height - tertiaryView.measuredHeight,
      centerX - tertiaryView.measuredWidth / 2 + tertiaryView.measuredWidth, height
    )
    layoutTitleView(primaryView, centerX)
    layoutTitleView(secondaryView, centerX)
    
    needsMeasure = false
  }
  
  fun layoutTitleView(view: TextView, centerX: Int) {
    // Vertically centered, but never lower than the top of the subtitle.
    val left = centerX - view.measuredWidth / 2
    val top = (height - view.measuredHeight) / 2
    val maximumTop = (titleBinding.tertiaryView as TextView).top - view.measuredHeight
    // Example: height 100, title height 40 and subtitle top 50 give top 30, but maximumTop is 10,
    // so the title sits at 10.
    val top0 = if (top > maximumTop) maximumTop else top
    view.layout(left, top0, left + view.measuredWidth, top0 + view.measuredHeight)
    view.onPreDraw()
  }
  
  override fun dispatchDraw(canvas: Canvas) {
    if (!isInEditMode) {
      val centerX = getRecyclerView().width / 2f
      val childCount = getRecyclerView().childCount

      // The child closest to the horizontal center and the next closest one.
      var centerMostDistance = Float.MAX_VALUE
      var neighborDistance = Float.MAX_VALUE
      lateinit var centerMostChild: View
      var neighborChild: View? = null

      // This is a single pass. When a closer child appears, the previous closest becomes the
      // neighbour. With no children, centerMostDistance stays at MAX_VALUE and the titles are left
      // as they were.
      for (i in 0..childCount - 1) {
        val group: ViewGroup = getRecyclerView()
        val view = group.getChildAt(i)
          ?: throw IndexOutOfBoundsException("Index: $i, Size: ${group.childCount}")

        val dist = abs(centerX - (view.x + view.width / 2f))
        if (dist < centerMostDistance) {
          if (centerMostDistance != Float.MAX_VALUE) {
            neighborDistance = centerMostDistance
            neighborChild = centerMostChild
          }
          centerMostDistance = dist
          centerMostChild = view
        } else if (dist < neighborDistance) {
          neighborDistance = dist
          neighborChild = view
        }
      }

      if (centerMostDistance != Float.MAX_VALUE) {
        val primaryItem = getRecyclerView().getChildViewHolder(centerMostChild) as NoteItemViewHolder
        
        val neighborViewHolder =
          (if (neighborChild != null) getRecyclerView().getChildViewHolder(neighborChild) else null) as NoteItemViewHolder?

        val title = primaryItem.note.groupName ?: ""

        val primaryView = titleBinding.primaryView as TextView
        val secondaryView = titleBinding.secondaryView as TextView

        val textA = primaryView.text
        // Setting text on a TextView can request layout, which here would force titles to be
        // re-measured, so text is only replaced when it differs.
        if (!title.contentEquals(textA)) {
          primaryView.text = primaryItem.note.groupName ?: ""
        }
        
        if (neighborViewHolder != null && neighborViewHolder.note.groupUuid != primaryItem.note.groupUuid) {
          // The offset is the child's center distance from the list center, in child widths and
          // clamped to -1..1. A 200-px child whose center is 60 px right of center gives 0.3.
          val primaryViewOffset = clamp(
            (centerMostChild.x + centerMostChild.width / 2f - centerX) / centerMostChild.width, -1f, 1f
          )
          val neighborViewOffset = clamp(
            (neighborChild!!.x + neighborChild.width / 2f - centerX) / neighborChild.width, -1f, 1f
          )

          val noteMetaData = neighborViewHolder.note
          val groupName = noteMetaData.groupName ?: ""
          val text = secondaryView.text
          
          if (!groupName.contentEquals(text)) {
            secondaryView.text = neighborViewHolder.note.groupName ?: ""
          }

          // measureTitles does work only when needsMeasure is set.
          measureTitles()

          // Both titles shift by the wider title's width, so they slide as one strip.
          val dxTitles = max(primaryView.measuredWidth, secondaryView.measuredWidth).toFloat()

          primaryView.alpha = fadeAlphaForOffset(primaryViewOffset)
          val easing = Interpolators.INSTANCE
          // The magnitude is eased and then the sign is restored, so a title moves toward the same
          // side as its child.
          val titleX0 = sign(primaryViewOffset) * easing.getInterpolation(abs(primaryViewOffset))
          primaryView.translationX = titleX0 * dxTitles

          secondaryView.alpha = fadeAlphaForOffset(neighborViewOffset)
          val titleX = sign(neighborViewOffset) * easing.getInterpolation(abs(neighborViewOffset))
          secondaryView.translationX = titleX * dxTitles
        } else {
          // The neighbour is missing or in the same group, so only the primary title shows,
          // unshifted.
          measureTitles()
          primaryView.alpha = 1f
          primaryView.translationX = 0f
          secondaryView.alpha = 0f
        }
      }
    }
    super.dispatchDraw(canvas)
  }

  // The strength is all or nothing: 1 as soon as any child starts inside the left fade band.
  override fun getLeftFadingEdgeStrength(): Float {
    if (isInEditMode) return 0f
    val xOffset = horizontalFadingEdgeLength
    val childCount = getChildCount()
    for (i in 0..childCount - 1) {
      val child = getChildAt(i)
      if (child.x < xOffset) {
        return 1f
      }
    }
    return 0f
  }

  override fun getRightFadingEdgeStrength(): Float {
    if (isInEditMode) return 0f
    val xOffset = horizontalFadingEdgeLength
    val childCount = getChildCount()
    for (i in 0..childCount - 1) {
      val child = getChildAt(i)
      // The same as the left edge, for any child ending inside the right fade band.
      if (child.x + child.width > width - xOffset) {
        return 1f
      }
    }
    return 0f
  }

  // Children are not placed here; measureTitles places them on the next draw, or at once in edit
  // mode, where no draw pass sets them.
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    needsMeasure = true
    if (isInEditMode) {
      measureTitles()
    }
  }
  
  override fun requestLayout() {
    // Requests from the child titles come up the parent chain to here, so after the first layout
    // they stop at this view.
    if (isLaidOut && !isLayoutRequested) {
      // Already laid out: re-measure the titles on the next draw instead of a full layout pass.
      needsMeasure = true
      invalidate()
    } else {
      super.requestLayout()
    }
  }
}
