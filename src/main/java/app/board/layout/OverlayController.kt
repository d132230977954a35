/*
 * Keeps one element's on-screen layout (frame, z-order, rotation, content image and visibility) in
 * step with an immutable ElementState, and pushes each change to any attached NoteViews. refresh
 * pulls values from state into the fields and views. rebuildState goes the other way, writing the
 * current fields back into a new ElementState when any of them differ. transformBounds reports the
 * frame's axis-aligned bounds after rotation, borrowing a shared Matrix and points array from
 * pools. Setters only touch views when the value actually changes.
 */
package app.board.layout

import android.graphics.Matrix
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import app.board4.NoteView
import androidx.dynamicanimation.animation.DynamicAnimation
import app.geo.NoteId
import app.shape.centerRectAt
import app.shape.centerRectIn
import app.shape.updateRect
import app.support.AppUtils
import app.ui2.SpringAnimator
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import timber.log.Timber

class OverlayController(state: ElementState) : Positioned {
  var host: NoteGroup? = null

  override var zOrder: Int private set

  var selected: NoteGroup? = null
    private set
  var hidden = false
    private set

  var contentImageId: NoteId private set

  val frame = Bounds()

  override fun transformBounds(output: Bounds): Bounds {
    // rotation is stored in radians; the matrix and the 180-degree test need degrees.
    val degrees = Math.toDegrees(rotation.toDouble()).toFloat()
    // At a multiple of 180 degrees the frame is reported unrotated; 90 and 270 go through the
    // corner mapping so width and height are swapped.
    if (degrees.roundToInt() % 180 == 0) {
      output.updateRect(frame.left, frame.top, frame.right, frame.bottom)
      return output
    }
    // Rotate the four corners around the center and take their bounding box.
    val matrix = MatrixPool.matrix.getAndSet(null) ?: run {
      Timber.w("Reentrant calls with withMatrix")
      Matrix()
    }
    try {
      val points = PointsPool.points.getAndSet(null)
      try {
        points!!
        matrix.reset()
        matrix.setRotate(degrees, ViewGeometry.centerX(frame), ViewGeometry.centerY(frame))
        points[0] = frame.left
        points[1] = frame.top
        points[2] = frame.right
        points[3] = frame.top
        points[4] = frame.right
        points[5] = frame.bottom
        points[6] = frame.left
        points[7] = frame.bottom
        matrix.mapPoints(points)
        // Example: frame (0,0,100,50) rotated 90 degrees about (50,25) maps its corners to
        // (75,-25), (75,75), (25,75) and (25,-25), so the output is (25,-25,75,75), with width and
        // height swapped.
        output.updateRect(
            min(min(points[0], points[2]), min(points[4], points[6])),
            min(min(points[1], points[3]), min(points[5], points[7])),
            max(max(points[0], points[2]), max(points[4], points[6])),
            max(max(points[1], points[3]), max(points[5], points[7])),
        )
      } finally {
        // Returning the pooled objects in finally blocks keeps them available even if mapping
        // throws.
        PointsPool.points.set(points)
      }
    } finally {
      MatrixPool.matrix.set(matrix)
    }
    return output
  }

  var state: ElementState
  var width: Int
  var height: Int
  var rotation: Float
    private set

  var views: ArrayList<NoteView>? = null

  init {
    this.state = state
    this.width = state.layoutIndex

    this.contentImageId = state.contentImageUuid
    this.zOrder = state.layoutZOrder
    this.rotation = state.layoutRotation
    this.height = state.groupIndex

    // The frame is first sized to the state's width and height, then moved so its center sits at
    // the state's center.
    frame.centerRectIn(state.width, state.height)
    frame.centerRectAt(state.centerX, state.centerY)

    // In init, zOrder and rotation already equal the state, so refresh mainly changes views when
    // the normalized rotation differs from the raw value.
    refresh()
  }

  fun setHidden(value: Boolean) {
    if (value != hidden) {
      hidden = value
      views?.forEach {
        // Each view's visibility follows its own note's hidden flag, not the value just stored.
        it.visibility = if (it.note.hidden) INVISIBLE else VISIBLE
      }
    }
  }

  fun setSelected(value: NoteGroup?) {
    if (value != selected) {
      selected = value
      views?.forEach {
        // Selection changes nothing on the views themselves.
      }
    }
  }

  fun setRotation(value: Float) {
    if (value != rotation) {
      rotation = value
      views?.forEach {
        val animators = it.getHost()
        val degrees = Math.toDegrees(rotation.toDouble()).toFloat()
        // Views that are hidden, in high quality or not ready snap to the angle; others animate
        // with a spring.
        if (hidden || it.highQuality || !it.ready) {
          animators.finishAnimations()
          it.rotation = degrees
        } else {
          // Example: going from 10 to 350 degrees gives a difference of 340, which becomes -20, so
          // the view turns 20 degrees back rather than 340 forward.
          val delta = AppUtils.normalizeDegrees(degrees - it.rotation).let {
            if (it >= 180) it - 360 else it  // Rotate the short way.
          }

          (animators.highlightAnimator
              ?: SpringAnimator(animators.target, DynamicAnimation.ROTATION)
                  .also { animators.highlightAnimator = it }).animateTo(it.rotation + delta)
        }
      }
    }
  }

  fun setZOrder(value: Int) {
    if (value != zOrder) {
      zOrder = value
      views?.forEach {
        it.z = value.toFloat()
      }
    }
  }

  fun refresh() {
    setZOrder(state.layoutZOrder)
    width = state.layoutIndex
    height = state.groupIndex
    setRotation(AppUtils.normalizeRadians(state.layoutRotation))

    val oldImageId = contentImageId
    contentImageId = state.contentImageUuid
    if (contentImageId != oldImageId) {
      views?.forEach {
        it.reloadImage()
      }
    }

    val oldLeft = frame.left
    val oldTop = frame.top
    val oldRight = frame.right
    val oldBottom = frame.bottom
    // Only size is taken from state here; left and top stay as they were, so a changed center in
    // state does not move the frame.
    frame.right = frame.left + state.width
    frame.bottom = frame.top + state.height
    // Views are rebound and the selected group's listeners notified only when one of the frame's
    // edges actually moved.
    if (oldLeft != frame.left || oldTop != frame.top || oldRight != frame.right || oldBottom != frame.bottom) {
      views?.forEach { it.bindNote(this@OverlayController) }
      selected?.let { group ->
        group.listeners.forEach {
          it.onGroupNoteChanged(group, this)
        }
      }
    }
  }

  fun rebuildState() {
    val old = state
    val x = ViewGeometry.centerX(frame)
    val y = ViewGeometry.centerY(frame)
    // Returns without replacing state when the center, z-order, width, height and rotation all
    // match, so unchanged fields never produce a new object.
    if (x == old.centerX && y == old.centerY && zOrder == old.layoutZOrder && width == old.layoutIndex && height == old.groupIndex && rotation == old.layoutRotation) return

    // Arguments are positional. height and width go into the slots that init reads as groupIndex
    // and layoutIndex, while the state's own width and height are copied unchanged.
    val new = ElementState(old.uuid, old.contentImageUuid, old.engineUuid, height, x, y, old.width, old.height, old.sizeClass, width, zOrder, rotation, old.noteColor)
    require(new.uuid == state.uuid)
    state = new
  }
}
