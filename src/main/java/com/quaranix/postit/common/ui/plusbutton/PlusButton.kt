/*
 * Provides a floating plus control whose add-note, capture/import and add-board buttons sit in a
 * column on phones, or show directly in a tablet or ChromeOS layout. On phones, setExpanded and
 * updateLayout switch between two ConstraintSet layouts, optionally through a TransitionSet,
 * rotate the plus icon and clip each icon to the oval of the sliding background. A first touch on
 * the collapsed fab expands it, a drag slides the highlight to the nearest button with haptic
 * feedback, and lifting clicks the highlighted button, or waits until the slide ends. On attach
 * the host fragment is found and must implement PlusButtonListener; its view lifecycle drives the
 * started flag and the pre-draw listener, and a back press collapses the button.
 */
package com.quaranix.postit.common.ui.plusbutton

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.Path
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.Fade
import androidx.transition.TransitionSet
import com.melsanor.apputils.appcompat.ui.Interpolators
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ClippableIcon
import com.quaranix.postit.databinding.LayoutPlusButtonBinding
import com.quaranix.postit.databinding.LayoutPlusButtonTabletBinding
import controls.ClickHandler
import app.ui.expandable.ExpandableState
import plusbutton.PlusButtonListener
import app.ui.expandable.PlusButtonOutline
import controls.PreDrawListener
import app.content.DeviceInfo
import app.ui2.matrixPool
import app.math.MathUtils
import app.analytics.ScreenUtils
import controls.TransitionCallback
import androidx.transition.TransitionManager
import kotlin.math.roundToInt

class PlusButton(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, (attrs), 0, 0), CoordinatorLayout.AttachedBehavior, DefaultLifecycleObserver {
  /**
   * Chooses the binding; on tablet every icon, background and toggle field is null, so each
   * phone-only path below goes through null checks or ?.let.
   */
  private val isTablet = (DeviceInfo.isChromeOs || ScreenUtils.isTablet(context))
  private val isCompact: Boolean

  private var hostFragment: Fragment? = null
  /**
   * True between onStart and onStop of the host view lifecycle; passed as the animated flag, so
   * state changes while stopped jump without a transition.
   */
  internal var started = false
  internal var expanded = false
  /**
   * When set, onSaveInstanceState records the button as collapsed and onStart collapses it without
   * animation; any state change through setExpanded clears it.
   */
  internal var collapsePending = false
  /**
   * Whether ACTION_UP should click the selected view; the down that expands clears it, and it is
   * set again once a drag reaches a non-fab button or the press lasts over 500 ms.
   */
  private var tapAllowed = true
  /**
   * True while the background slide animation runs; an ACTION_UP in that time sets deferredClick
   * instead of clicking, and the animation's end action performs the click.
   */
  private var animating = false
  private var deferredClick = false

  val expandedBackground: View?
  private val background: View?
  private val addNoteButton: View
  private val addNoteIcon: ClippableIcon?
  private val captureButton: View
  private val captureIcon: ClippableIcon?
  private val addBoardButton: View
  private val addBoardIcon: ClippableIcon?
  private val plusOverlay: ClippableIcon?
  private val plusToggleButton: ImageButton?

  init {
    if (isTablet) {
      val binding = LayoutPlusButtonTabletBinding.inflate(LayoutInflater.from(context), this)
      expandedBackground = null
      background = null
      addNoteButton = binding.buttonAddNote
      addNoteIcon = null
      captureButton = binding.buttonCapture
      captureIcon = null
      addBoardButton = binding.buttonAddBoard
      addBoardIcon = null
      plusOverlay = null
      plusToggleButton = null
    } else {
      val binding = LayoutPlusButtonBinding.inflate(LayoutInflater.from(context), this)
      addNoteIcon = binding.addNote
      addNoteButton = binding.buttonAddNote
      background = binding.buttonBackground
      captureButton = binding.buttonCapture
      plusToggleButton = binding.buttonPlusToggle
      captureIcon = binding.capture
      addBoardIcon = binding.addBoard
      addBoardButton = binding.buttonAddBoard
      expandedBackground = binding.expandedBackground
      plusOverlay = binding.plusOverlay
    }

    // Reads plusButtonType from XML; recycle sits in finally so the TypedArray is returned even if
    // the read throws, and the default 0 means non-compact.
    context.theme.obtainStyledAttributes(
      attrs,
      R.styleable.PlusButton,
      0,
      0
    ).run {
      try {
        isCompact = getInteger(R.styleable.PlusButton_plusButtonType, 0) == 1
      } finally {
        recycle()
      }
    }

    // Compact mode has no add-board action; updateLayout hides the button again because applying a
    // ConstraintSet also sets visibility from the cloned layout.
    if (isCompact) {
      addBoardButton.isGone = true
      addBoardIcon?.isGone = true
    }

    transitionName = resources.getString(R.string.transition_name_plus_button)

    // The toggle uses ClickHandler index 0; the three action buttons use indexes 1 to 3 in the
    // second init block.
    plusToggleButton?.setOnClickListener(ClickHandler(this, 0))

    // Size the button based on device type
    if (isTablet) {
      // Tablet padding is set in pixels after dp conversion and truncation; at density 2.0 the 16
      // dp sides become 32 px and the 8 dp bottom becomes 16 px.
      val smallSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
      val largeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
      val fabInternalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
      setPadding(smallSize, largeSize, smallSize, fabInternalPadding)
    } else {
      minHeight = ResourceUtils.dpToPx(context.resources, 192f)
    }
  }

  /**
   * Holds only the phone icons that exist; on tablet the list is empty, so updateIconClips has
   * nothing to clip.
   */
  private val icons = listOfNotNull(addNoteIcon, captureIcon, addBoardIcon, plusOverlay)
  /**
   * Built only when all four phone-only views exist, so it is null on tablet; the set animates the
   * icon matrix rotation, the expanded background's alpha and bounds, the buttons' fade, and
   * scaling.
   */
  private val transition = if (plusToggleButton != null &&
    plusOverlay != null &&
    expandedBackground != null &&
    background != null) {
    val callback = TransitionCallback(1, this)
    TransitionSet().apply {
      setDuration(125L)
      setOrdering(TransitionSet.ORDERING_TOGETHER)
      setInterpolator(Interpolators.INSTANCE)

      addTransition(ChangeImageTransform().apply {
        addTarget(plusToggleButton)
        addTarget(plusOverlay)
      })
      addTransition(AlphaTransition().apply {
        setDuration(50L)
        addTarget(expandedBackground)
      })
      addTransition(Fade().apply {
        setDuration(50L)
        addTarget(addNoteButton)
        addTarget(captureButton)
        addTarget(addBoardButton)
      })
      addTransition(ChangeBounds().apply {
        setDuration(50L)
        addTarget(expandedBackground)
      })
      addTransition(ScaleTransition().apply {
        setDuration(50L)
        addTarget(background)
        addTarget(addNoteButton)
        addTarget(captureButton)
        addTarget(addBoardButton)
      })
      addListener(callback)
    }
  } else {
    null
  }
  /**
   * Without a camera the capture button is turned into an import button in the second init block.
   */
  private val hasCamera = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  private var touchDownY = 0f
  /**
   * Starts on the toggle; on tablet this is null, which makes onInterceptTouchEvent return false
   * at once.
   */
  private var selectedView: View? = plusToggleButton
  internal var savedHeight = 0

  private val layoutCallback = ::updateIconClips
  private val preDrawListener = PreDrawListener(this)
  /**
   * Created disabled because expanded is false during construction; setExpanded and
   * onRestoreInstanceState keep isEnabled equal to expanded, so back only collapses an expanded
   * button.
   */
  private val backPressedCallback = object : OnBackPressedCallback(this.expanded) {
    override fun handleOnBackPressed() {
      setExpanded(false, started)
    }
  }

  /**
   * Places the button at the bottom of the CoordinatorLayout: bottom-end with a 36 dp margin on
   * tablet, bottom-centre with a 48 dp bottom margin and 8 dp side margins on phone.
   */
  override fun getBehavior(): CoordinatorLayout.Behavior<PlusButton> = object : CoordinatorLayout.Behavior<PlusButton>() {
    override fun onAttachedToLayoutParams(lp: CoordinatorLayout.LayoutParams) {
      if (isTablet) {
        lp.gravity = Gravity.BOTTOM or Gravity.END
        lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
      } else {
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        lp.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        lp.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        lp.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
      }
    }

    // The event is in parent coordinates and is compared with this view's own left..right and
    // top..bottom; with left 100 and right 300, a down at x = 50 collapses the button and returns
    // true, so the tap does not reach the views underneath.
    override fun onInterceptTouchEvent(
      parent: CoordinatorLayout,
      child: PlusButton,
      ev: MotionEvent,
    ): Boolean {
      // If button is expanded and a tap is outside the bounds, collapse the button
      return if (expanded &&
        ev.action == MotionEvent.ACTION_DOWN &&
        ((ev.x.roundToInt() !in left..right) || (ev.y.roundToInt() !in top..bottom))
      ) {
        // expanded is true on this path, so this always collapses.
        setExpanded(!expanded, started)
        true
      } else {
        false
      }
    }
  }

  init {
    updateLayout()

    if (background != null) {
      clipToOutline = true
      outlineProvider = PlusButtonOutline(this, 0)
    } else {
      clipToPadding = false
    }

    if (!hasCamera) {
      captureButton.apply {
        check(!hasCamera)
        when (this) {
          is ImageButton -> {
            setImageResource(R.drawable.ic_plus_button_import_24dp)
            contentDescription = resources.getText(R.string.plusbutton_import_action)
            tooltipText = contentDescription
          }
          is MaterialButton -> {
            setIconResource(R.drawable.ic_plus_button_import_24dp)
            text = resources.getText(R.string.plusbutton_import_action)
          }
        }
      }

      captureIcon?.setImageResource(R.drawable.ic_plus_button_import_24dp)
    }

    background?.animate()?.setUpdateListener { updateIconClips() }

    expandedBackground?.outlineProvider = PlusButtonOutline(this, 1)

    elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)

    addNoteButton.setOnClickListener(ClickHandler(this, 1))
    captureButton.setOnClickListener(ClickHandler(this, 2))

    if (!isCompact)
      addBoardButton.setOnClickListener(ClickHandler(this, 3))
  }

  /**
   * Ends any running expand or collapse transition so the views show their end state together with
   * the jumped drawables.
   */
  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    TransitionManager.endTransitions(this)
  }

  /**
   * Returns null on tablet. y is in this view's coordinates; a y more than one view height above
   * the top returns the fab, otherwise the button whose vertical centre is closest wins, so with
   * note centred at 40 and capture at 100, y = 70 ties at 30 and capture is returned.
   */
  private fun findNearestView(y: Float): View? {
    val fab = plusToggleButton ?: return null
    if (y < -height) return fab
    // On a tie, capture wins over note, note over board, and the fab comes last
    val boardY = addBoardButton.top + addBoardButton.height / 2f
    val boardDistance = Math.abs(y - boardY)
    val captureY = captureButton.top + captureButton.height / 2f
    val captureDistance = Math.abs(y - captureY)
    val noteY = addNoteButton.top + addNoteButton.height / 2f
    val noteDistance = Math.abs(y - noteY)
    val fabY = fab.top + fab.height / 2f
    val fabDistance = Math.abs(y - fabY)
    val shortestDistance = minOf(boardDistance, captureDistance, noteDistance, fabDistance)
    return when (shortestDistance) {
      captureDistance -> captureButton
      noteDistance -> addNoteButton
      boardDistance -> addBoardButton
      else -> fab
    }
  }

  /**
   * The cast cannot fail for a stored host, because onAttachedToWindow rejects fragments that do
   * not implement PlusButtonListener; null is returned while the fragment's own lifecycle is below
   * STARTED.
   */
  fun getListener(): PlusButtonListener? = (hostFragment as PlusButtonListener?)
      ?.takeIf { hostFragment?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true }

  /**
   * On tablet there is no background view, so the content height inside the padding is used.
   */
  fun getBackgroundHeight(): Int {
    return background?.height ?: (height - paddingTop - paddingBottom)
  }

  /**
   * Clips each icon to an oval the size of the scaled background, moved into the icon's
   * coordinates; with a 100×200 background centred at (50, 300) and an icon at left 20, top 250,
   * the oval spans (-20, -50) to (80, 150).
   */
  fun updateIconClips() {
    background?.let { background ->
      val bgWidth = background.width * background.scaleX
      val bgHeight = background.height * background.scaleY
      for (icon in icons) {
        val centerX = ViewGeometry.viewCenterX(background) - icon.left
        val centerY = ViewGeometry.viewCenterY(background) - icon.top
        val radiusX = bgWidth / 2
        val radiusY = bgHeight / 2
        icon.clipPath.reset()
        icon.clipPath.addOval(
          centerX - radiusX,
          centerY - radiusY,
          centerX + radiusX,
          centerY + radiusY,
          Path.Direction.CW
        )
        icon.invalidate()
      }
    }
  }

  /**
   * Repeated values are ignored, so haptics, back-callback changes and layout run once per real
   * change. Running transitions end before a new delayed transition begins, and
   * beginDelayedTransition must come before updateLayout so the ConstraintSet change is captured.
   */
  fun setExpanded(value: Boolean, animated: Boolean) {
    if (value == expanded) return
    expanded = value
    collapsePending = false
    if (value) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    // Stops any highlight slide so it does not fight the new layout.
    background?.animate()?.cancel()
    backPressedCallback.isEnabled = expanded
    animating = false
    TransitionManager.endTransitions(this)
    if (animated) {
      TransitionManager.beginDelayedTransition(this, transition)
    }
    updateLayout()
    updateIconClips()
  }

  /**
   * Runs only on phone; the background's translationY is captured first because applyTo sets
   * translation from the cloned layout.
   */
  private fun updateLayout() {
    background?.let { background ->
      plusToggleButton?.let { plusButton ->
        val backgroundTranslation = background.translationY

        ConstraintSet().run {
          val layoutResId =
            if (expanded) {
              R.layout.layout_plus_button_expanded
            } else {
              R.layout.layout_plus_button_unexpanded
            }

          // The layout is inflated without a parent only to read its constraints, once per call.
          clone(
            LayoutInflater.from(context).inflate(
              layoutResId,
              null
            ) as ConstraintLayout
          )
          applyTo(this@PlusButton)
        }

        updateIconMatrices()

        // Update content descriptions
        plusButton.contentDescription =
          context.getString(
            if (expanded) {
              R.string.plusbutton_plus_expanded_voice
            } else {
              R.string.plusbutton_plus_unexpanded_voice
            }
          )
        plusButton.tooltipText = plusButton.contentDescription

        // Update interactions
        addNoteButton.isClickable = expanded
        // Action buttons take clicks only while expanded, so buttons hidden by the collapsed
        // layout ignore taps.
        captureButton.isClickable = expanded
        addBoardButton.isClickable = expanded
        if (isCompact)
          addBoardButton.isGone = true

        // Select fab again
        if (!expanded) {
          // Collapsing resets the selection so the next expand starts with the highlight on the
          // fab.
          selectedView = plusButton

          // Animate any leftover background offset back to zero
          if (!MathUtils.nearlyEqual(backgroundTranslation, 0f, 1e-6f)) {
            // Restores the captured offset that applyTo replaced, then slides it to zero over 100
            // ms, updating the clips each frame through the update listener set in init.
            background.translationY = backgroundTranslation
            background.animate().setStartDelay(0L).setDuration(100L).translationY(0f)
            updateIconClips()
          }
        }
      }
    }
  }

  /**
   * Maps the drawable's centre to the origin, rotates when expanded, then moves it to the view
   * centre; a 24×24 drawable in a 56×56 button gets translate(-12, -12), rotate 45, translate(28,
   * 28). The pooled matrix is returned to matrixPool on both the normal and the throwing path.
   */
  private fun updateIconMatrices() {
    plusToggleButton?.let { plusButton ->
      plusOverlay?.let { plusOverlay ->
        // Borrow a pooled matrix and hand it back afterwards
        val matrix = matrixPool.getAndSet(null) ?: Matrix()
        matrix.reset()
        try {
          // Center the mapping around the center of the drawable
          matrix.postTranslate(-plusButton.drawable.intrinsicWidth / 2f, -plusButton.drawable.intrinsicHeight / 2f)
          // Rotate the drawable 45 degrees clockwise
          if (expanded) {
            matrix.postRotate(45f)
          }
          // Move the drawables so they are centered in their bounds
          matrix.postTranslate(plusButton.width / 2f, plusButton.height / 2f)
          plusButton.imageMatrix = matrix
          plusOverlay.imageMatrix = matrix
        } catch (e: Throwable) {
          matrixPool.set(matrix)
          throw e
        }
        matrixPool.set(matrix)
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // findFragment throws IllegalStateException when the view has no fragment, which leaves
    // hostFragment null; the IllegalArgumentException for a non-listener host is not caught and
    // reaches the caller.
    hostFragment = try {
      FragmentManager.findFragment<Fragment>(this).also { fragment ->
        if (fragment !is PlusButtonListener) {
          throw IllegalArgumentException(
            "The host fragment for a PlusButton must implement PlusButton.Listener"
          )
        }
      }
    } catch (ise: IllegalStateException) {
      // This is thrown by FragmentManager.findFragment if no Fragment is found
      null
    // A fragment whose view is gone (the button drawn in a leaving transition's overlay) has no
    // view lifecycle to follow.
    }?.takeIf { it.view != null }?.also { fragment ->
      fragment.viewLifecycleOwner.lifecycle.addObserver(this)
      // Both the lifecycle observer and the back callback are tied to the fragment's view
      // lifecycle, so they stop with that view.
      fragment.requireActivity()
        .onBackPressedDispatcher
        .addCallback(fragment.viewLifecycleOwner, backPressedCallback)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Removing the callback here keeps a detached button from handling back presses.
    backPressedCallback.remove()
    hostFragment?.let { fragment ->
      fragment.viewLifecycleOwner?.lifecycle?.removeObserver(this)
    }
    hostFragment = null
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Only the phone layout handles drag selection; on tablet, touches go to children as usual.
    if (background == null || selectedView == null) return false
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        tapAllowed = true
        // While collapsed, downs above the toggle's top are left alone; once expanded the
        // threshold is 0, so every down inside the view is handled.
        if (ev.y < (if (!expanded) plusToggleButton else null)?.top ?: 0) {
          return false
        }
        val wasExpanded = expanded
        touchDownY = ev.y
        // Tapping the fab will expand the button, but don't treat it as a tap.
        if (!expanded) {
          // This down is intercepted, since wasExpanded is false, so the rest of the gesture
          // reaches onTouchEvent, and tapAllowed stays false so lifting on the fab right away does
          // not also click.
          setExpanded(!expanded, started)
          tapAllowed = false
        } else {
          // When already expanded, the highlight jumps to the nearest button but the down still
          // goes to the children, so a plain tap reaches them.
          selectedView = findNearestView(ev.y)
          selectedView?.let { selectedIcon ->
            background.y = selectedIcon.top + selectedIcon.height / 2f - background.height / 2f
            updateIconClips()
          }
        }
        // Intercept only the touch that expanded the button
        return !wasExpanded
      }
      // With a 24 px slop and a down at y = 300, a move to 280 is not intercepted but a move to
      // 270 is, handing the drag to onTouchEvent.
      MotionEvent.ACTION_MOVE -> {
        // Take over the gesture once it moves past the touch slop
        if (Math.abs(touchDownY - ev.y) >= touchSlop) {
          return true
        }
        return false
      }
    }

    return super.onInterceptTouchEvent(ev)
  }

  override fun onSaveInstanceState(): Parcelable {
    // A pending collapse is saved as collapsed, so a restore does not reopen it.
    return ExpandableState(super.onSaveInstanceState(), expanded && !collapsePending)
  }

  /**
   * Restoring changes state without haptics or a transition, and only when the saved value
   * differs.
   */
  override fun onRestoreInstanceState(state: Parcelable) {
    if (state is ExpandableState) {
      val superState = state.superState
      if (superState != null) {
        super.onRestoreInstanceState(superState)
      }
      if (expanded != state.isExpanded) {
        expanded = state.isExpanded
        backPressedCallback.isEnabled = expanded
        updateLayout()
      }
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  /**
   * The pre-draw listener is added only on phone; a collapse requested while stopped is applied
   * now without animation.
   */
  override fun onStart(owner: LifecycleOwner) {
    started = true
    if (background != null) {
      viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }
    if (collapsePending) {
      setExpanded(false, false)
    }
  }

  override fun onStop(owner: LifecycleOwner) {
    started = false
    viewTreeObserver.removeOnPreDrawListener(preDrawListener)
  }

  /**
   * After layout the button sizes are final, so the icon matrices and clips are rebuilt from the
   * new width and height.
   */
  override fun onLayout(
    changed: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    updateIconMatrices()
    updateIconClips()
  }

  override fun onSizeChanged(
    w: Int,
    h: Int,
    oldw: Int,
    oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updateIconClips()
  }

  /**
   * ACTION_MOVE returns true to keep receiving the gesture and false only on tablet, where
   * findNearestView is null.
   */
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    when (ev.action) {
      MotionEvent.ACTION_MOVE -> {
        val nearestView = findNearestView(ev.y)
        if (nearestView != null) {
          // Reaching any action button makes the release count as a tap, even in the gesture that
          // expanded the button.
          if (nearestView != plusToggleButton) {
            tapAllowed = true
          }
          if (nearestView != selectedView) {
            selectedView = nearestView
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Slides the background for 150 ms until it is centred on the new button;
            // updateIconClips runs on each frame through the update listener set in init.
            background?.let { background ->
              background.animate()
                  .setStartDelay(0L)
                  .setDuration(150L)
                  .setInterpolator(Interpolators.INSTANCE)
                  .y(nearestView.top + nearestView.height / 2f - background.height / 2f)
                  .withStartAction { animating = true }
                  .withEndAction {
                    animating = false
                    // The click held back while the highlight slid is performed once it arrives.
                    if (deferredClick) {
                      deferredClick = false
                      selectedView?.performClick()
                    }
                  }
                  .start()
            }
          }
          super.onTouchEvent(ev)
          return true
        }
        return false
      }
      MotionEvent.ACTION_UP -> {
        // A press held over 500 ms counts as a tap; a down at 1000 ms and an up at 1600 ms lasts
        // 600 ms, so the selected view is clicked.
        if (ev.eventTime - ev.downTime > 500L) {
          tapAllowed = true
        }
        if (expanded && tapAllowed) {
          if (animating) {
            deferredClick = true
          } else {
            selectedView?.performClick()
          }
          super.onTouchEvent(ev)
          return true
        }
      }
      MotionEvent.ACTION_DOWN -> {
        super.onTouchEvent(ev)
        // While collapsed, downs above the toggle are not claimed; otherwise the rest of the
        // gesture is claimed only on phone, where background exists.
        val touchBoundsY = (if (!expanded) plusToggleButton?.top ?: 0 else 0)
        if (ev.y >= touchBoundsY && background != null) {
          return true
        }
        return false
      }
    }

    return super.onTouchEvent(ev)
  }
}
