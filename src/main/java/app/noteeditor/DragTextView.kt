/*
 * Hosts one editable text block on a note canvas and lets it be dragged, scaled, rotated and
 * snapped to guides, while its geometry is kept in canvas units. The position, width, text size
 * and rotation fields hold the model, and applyTransform maps them onto the child edit text's
 * translation, scale and rotation through scaleFactor, which updateScale derives from the view
 * width. Touch input passes through a TouchState object. Its transitions let applyDrag and
 * moveWithSnap change the fields, and the change from interacting to idle reads the geometry back
 * from the view, logs an analytics event and pushes a snapshot to the undo/redo state. bindDrawing
 * loads a layer into the fields, updateTextLayout fits and measures the text at a fixed 1024-pixel
 * width, and createDrawingState turns the current view back into a NoteTextSnapshot.
 */
package app.noteeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Parcelable
import android.os.Vibrator
import android.text.InputFilter
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import androidx.viewbinding.ViewBindings
import app.animation2.getScale
import app.animation2.hideSoftInputMethod
import app.animation2.setScale
import app.animation2.showSoftInputMethod
import app.analytics.AnalyticsTracker
import app.ui.util.BooleanStrings.Companion.booleanToYesNo as booleanString
import app.content.DeviceInfo
import app.content.ErrorReporter
import app.content.FontChoice
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import app.drawing.DrawingHost
import app.drawing.NoteLayer
import app.drawing.NoteTextSnapshot
import app.drawing.StrokeDrawer
import app.editing.SelectionCallback
import app.geo.SizeClass
import app.geo.TextAlignment as NoteTextAlignment
import appsupport.MathUtils
import app.graphics.scale
import app.guides.Guideline
import haptics.VibratorCompat
import concurrent.MissingFieldsUtil
import gesture.TouchState
import app.support.AppUtils
import app.support.AppUtils.Companion.cancelIfStarted
import app.support.AppUtils.Companion.endIfStarted
import app.ui2.AxisUpdateListener
import app.ui2.DualSpringAnimator
import app.ui2.Haptics
import app.ui2.NoOpHaptics
import app.ui2.PointOrLogoProperty
import app.ui2.SafeVibratorCompat
import app.ui2.SpringAnimator
import app.ui2.SpringListenerAdapter
import app.ui3.MultiTextWatcher
import timber.log.Timber
import com.melsanor.apputils.appcompat.ui.ColorUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.FocusClearingEditText
import com.quaranix.postit.feature.noteeditor.NoteEditorView
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.TextSizeRange
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * As a DrawingHost, onAttached and onStateChanged rebind the text from the drawing's current
 * state. listener is lateinit and is read without a guard by setTextAlignment and setTypeface,
 * both of which bindDrawing can reach, so it must be assigned before any binding happens.
 */
class DragTextView constructor(context: Context) : FrameLayout(context), DrawingHost {
    /**
     * Built only when DeviceInfo.isChromeOs is true. Otherwise it is null, and
     * updateSelectionOverlay, onDrawForeground, onResolvePointerIcon and
     * jumpDrawablesToCurrentState skip every overlay step.
     */
    @JvmField
    internal val selectionOverlay: SelectionBox? = when {
        !DeviceInfo.isChromeOs -> null
        else -> SelectionBox(this)
    }
    /**
     * Scratch objects are reused so that touch and draw paths do not allocate. computeTextBounds
     * overwrites scratchRect and scratchRectF for each line, and updateSelectionOverlay writes
     * scratchRectF, so a value held in them does not survive those calls.
     */
    private val scratchPoint = PointF()
    private val scratchRect = Rect()
    private val scratchRectF = RectF()
    /**
     * Starts idle. It is replaced only through updateTouchState, which compares the old and new
     * states to detect the start and end of an interaction.
     */
    private var touchState: TouchState = IdleState(this)
    /**
     * Resolves the view model from the view tree's store owner on first access. The !! throws if
     * no owner is found, so controller must not be read before the view sits in such a tree; the
     * init block never reads it.
     */
    private val stateLazy = lazy { ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }
    /**
     * Defines the canvas extent in canvas units. scaleFactor, the default centre and width in
     * bindDrawing, and guide offsets are all derived from canvasSize.size.
     */
    private var canvasSize: SizeClass = SizeClass.SIZE_3X3
    /**
     * The centre of the text box in canvas units. startPosition, startRotation and startWidth are
     * snapshots taken when an interaction begins, so the idle transition can tell whether anything
     * changed.
     */
    private val position = PointF()
    private val startPosition = PointF()
    private var startRotation = 0f
    private var startWidth = 0f
    /**
     * Held in canvas units and written through setTextSizeClamped, which enforces only the lower
     * bound of getTextSizeRange.
     */
    internal var textSize: Float
    /**
     * The width of the text box in canvas units. The edit text is always measured 1024 pixels wide
     * and then scaled by textWidth / 1024 * scaleFactor, so changing textWidth rescales the whole
     * block.
     */
    internal var textWidth = 76.2f
    private var textAlignment = NoteTextAlignment.CENTER
    private val textPaint = TextPaint()
    private val haptics: Haptics
    var typeface: FontChoice? = null
        private set
    private var positionSpring: DualSpringAnimator? = null
    private var widthSpring: SpringAnimator? = null
    private var textSizeSpring: SpringAnimator? = null
    private var rotationSpring: SpringAnimator? = null
    /**
     * Stored in radians. Conversions to degrees happen only where the view rotation is set or
     * where snapping to 45° steps is computed.
     */
    private var rotation = 0f
    internal var textRotation: Float get() = rotation; set(value) { rotation = value }
    /**
     * Holds the edit text's saved state when onRestoreInstanceState runs before attachment.
     * onAttachedToWindow consumes it and clears it.
     */
    private var pendingState: Parcelable? = null
    @JvmField
    internal val editText: FocusClearingEditText
    internal val textSync: ListTextWatcher
    private val borderPaint: Paint
    private var shadowPaint: Paint? = null
    private var pointerIcon: PointerIcon? = null
    /**
     * Caches the last resolved handle and its pointer icon, so onResolvePointerIcon loads a new
     * icon only when the zone under the pointer changes.
     */
    private var lastHandle: HandleZone? = null
    /**
     * While this count is above zero, requestLayout calls on this view are dropped.
     * updateTextLayout raises it around its own measure and layout of the edit text.
     */
    internal var layoutLock = 0
    internal var listStyleListener: NoteEditorActionHandler? = null

    // Bit 0: rotation snapped to a 45° step; bits 1-3: active vertical guides; bits 4-6: active horizontal guides.
    private var snapFlags = 0
    /**
     * Tracks how far the text has been dragged, per axis in canvas units, since a guide on that
     * axis engaged. Once the accumulated distance exceeds the threshold, moveWithSnap releases the
     * guide.
     */
    private val snapOffset = PointF(0f, 0f)
    private var snapDegrees: Int? = null
    /**
     * Degrees of rotation gesture accumulated since rotation snapped to a 45° step. The snap holds
     * while its absolute value stays below 10.
     */
    private var rotationSnapOffset = 0f
    /**
     * View pixels per canvas unit, set by updateScale. Canvas-unit fields are multiplied by it for
     * display, and values read back from the view are divided by it.
     */
    private var scaleFactor = 1f
    /**
     * autoSize lets updateTextLayout pick the text size itself. needsSizeFit requests that fit
     * once; applyDrag and bindDrawing clear both flags or set them from the model.
     */
    private var autoSize = true
    internal var needsSizeFit = true
    private var activePointerId: Int
    /**
     * One Path is reused for both guide lines and is reset before each is drawn.
     */
    private val guidePath: Path
    lateinit var listener: NoteEditorView

    val controller: NoteEditorViewModel
        get() = stateLazy.value

    /**
     * Throws IllegalStateException while typeface is still null, which is the case until
     * setTypeface has been given a font.
     */
    val requestTypeface: FontChoice
        get() = checkNotNull(typeface)

    init {
        // The starting size comes from the debug settings' maximum editor text size, or from
        // Settings.Debug.default when no debug settings exist.
        val debugSettings = Settings.default.debug ?: Settings.Debug.default
        textSize = debugSettings.noteEditorTextSize.maxSize

        // In the layout editor no vibrator is looked up. Otherwise the system Vibrator is
        // required, and the !! throws if the service is missing.
        haptics = when {
            isInEditMode -> NoOpHaptics.INSTANCE
            else -> {
                val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!

                // On that one OS release with a matching manufacturer string, the vibrator is
                // wrapped in SafeVibratorCompat; every other device gets VibratorCompat. Both
                // receive the same 25 argument.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && Build.MANUFACTURER.equals("samsung", ignoreCase = true))
                    SafeVibratorCompat(25, vibrator)
                else
                    VibratorCompat(25, vibrator)
            }
        }

        // One dashed paint, 1 dp wide with 4 dp on and 3 dp off, serves both the text bounds
        // border in onDraw and the guide lines in onDrawForeground.
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = 0xFF00FFFF.toInt()
        borderPaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.pathEffect = DashPathEffect(floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)),
            0f)
        this.borderPaint = borderPaint
        // A FrameLayout skips onDraw by default. Clearing this flag lets the saving-time shadow
        // and border in onDraw be drawn.
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(R.layout.note_editor_text_container, this)
        // The inflated layout must contain a FocusClearingEditText with id text. Otherwise
        // construction fails with a NullPointerException naming the resource.
        editText = ViewBindings.findChildViewById<FocusClearingEditText>(
            this,
            R.id.text)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        resources.getResourceName(
                            R.id.text)))
        with(editText) {
            // The edit text's state is left out of the framework's hierarchy save. It is saved and
            // restored only through this view's SavedState, together with the drawing uuid.
            isSaveFromParentEnabled = false
            forceHasOverlappingRendering(false)
            // The fixed 1024-pixel width is the reference that fitsWithinBounds, updateTextLayout
            // and applyTransform all assume.
            layoutParams = FrameLayout.LayoutParams(1024, ViewGroup.LayoutParams.WRAP_CONTENT)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
            // A CharBlocklistFilter for '\r' is put in front of the existing filters. The next
            // statement then drops any existing LengthFilter and appends one limiting the text to
            // 500 characters, so exactly one length limit remains.
            filters = arrayOf<InputFilter>(CharBlocklistFilter('\r')) + filters
            filters = filters
                .filterNot { it is InputFilter.LengthFilter }
                .plus(InputFilter.LengthFilter(500))
                .toTypedArray()
            addTextChangedListener(MultiTextWatcher(2, this@DragTextView))
        }
        // The dispatcher gets its own copy-on-write listener set, so listeners can be added or
        // removed while it is notifying them. EditorCallback(this, 0) is added to it further down.
        val textDispatcher = BottomSheetDispatcher()
        textDispatcher.view = editText
        textDispatcher.listeners = CopyOnWriteArraySet()
        editText.addTextChangedListener(MultiTextWatcher(3, textDispatcher))
        // textSync is kept as a field so bindDrawing can set its suppressed flag while it replaces
        // the text programmatically.
        textSync = ListTextWatcher(editText, textDispatcher)
        editText.addTextChangedListener(textSync)
        editText.setTextColor(0xFF121212.toInt())
        editText.onFocusChangeListener = EditorFocusListener(this, kotlin.jvm.internal.Ref.BooleanRef(), editText)
        editText.selectionListener = SelectionCallback(editText, 9, this)
        textDispatcher.listeners.add(EditorCallback(this, 0))
        // The edit text starts hidden, unselected and disabled. showEditor reveals and enables it,
        // and updateTextLayout later decides its visibility from focus and content.
        editText.visibility = View.INVISIBLE
        editText.isSelected = false
        editText.isEnabled = false
        // A click anywhere on this view opens the editor, subject to the guards in showEditor.
        setOnClickListener { showEditor() }
        activePointerId = MotionEvent.INVALID_POINTER_ID
        guidePath = Path()
    }

    /**
     * Applies one step of a two-finger gesture. The scale and rotation deltas are applied about
     * the pivot, and position is then shifted so the pivot follows the drag.
     */
    fun applyDrag(dragX: Float, dragY: Float, scaleDelta: Float, rotationDelta: Float, pivotX: Float, pivotY: Float) {
        // Any manual scale turns off automatic sizing for good, so later updateTextLayout calls no
        // longer refit the size.
        autoSize = false
        needsSizeFit = false
        // The pivot is converted into the edit text's local coordinates before its scale and
        // rotation change and is converted back after them. The gap between the mapped-back point
        // and the dragged pivot becomes the position shift.
        scratchPoint.set(pivotX, pivotY)
        val pivotView = editText
        ViewGeometry.mapFromParent(pivotView, scratchPoint)

        val oldTextSize = textSize
        // The clamp may reject part of the scale. effectiveScale is the ratio actually applied:
        // with textSize 10, a minimum of 8 and scaleDelta 0.5, the size becomes 8 and
        // effectiveScale is 0.8, so width and view scale shrink by 0.8 as well.
        setTextSizeClamped(scaleDelta * oldTextSize)
        val effectiveScale = textSize / oldTextSize
        textWidth *= effectiveScale
        rotation += rotationDelta
        pivotView.setScale(pivotView.getScale() * effectiveScale)

        val deltaDegrees = Math.toDegrees(rotationDelta.toDouble()).toFloat()
        val newAngle = Math.toDegrees(rotation.toDouble()).toFloat()
        // roundedAngle is the 45° step used both to test for a crossing and as the snapped angle.
        val roundedAngle = AppUtils.roundToStep(newAngle, 45F)

        // Bit 0 of snapFlags records that rotation is currently snapped.
        val isGuideActive = snapFlags and 1 != 0

        when {
            // While snapped, the gesture's rotation is accumulated in rotationSnapOffset and the
            // angle stays pinned to the step until the total reaches 10° either way.
            isGuideActive && abs(rotationSnapOffset + deltaDegrees) < 10F -> {
                rotation = Math.toRadians(roundedAngle.toDouble()).toFloat()
                rotationSnapOffset += deltaDegrees
            }
            // While not snapped, the rotation snaps when the angle moved onto or across
            // roundedAngle. For example, if roundedAngle is 45 and the angle goes from 43 to 47,
            // the step was crossed.
            !isGuideActive && abs(deltaDegrees) > 0F -> {
                val previousAngle = newAngle - deltaDegrees

                val shouldSnap =
                    previousAngle <= roundedAngle && newAngle >= roundedAngle ||
                    previousAngle >= roundedAngle && newAngle <= roundedAngle

                when {
                    shouldSnap -> {
                        setSnapFlags(snapFlags or 1)
                        rotation = Math.toRadians(roundedAngle.toDouble()).toFloat()
                        rotationSnapOffset += deltaDegrees
                    }
                    else -> {
                        setSnapFlags(snapFlags and 1.inv())
                        rotationSnapOffset = 0F
                    }
                }
            }
            else -> {
                setSnapFlags(snapFlags and 1.inv())
                rotationSnapOffset = 0F
            }
        }
        // The edit text is rotated before mapping back, so the mapped pivot reflects the new
        // rotation and scale.
        pivotView.rotation = Math.toDegrees(rotation.toDouble()).toFloat()
        ViewGeometry.mapToAncestor(pivotView, scratchPoint, null, 6)
        // The shift is the drag plus the pivot's drift caused by the scale and rotation, converted
        // to canvas units by dividing by scaleFactor.
        val offsetX = dragX + pivotX - scratchPoint.x
        val offsetY = (dragY + pivotY - scratchPoint.y) / scaleFactor
        position.x += offsetX / scaleFactor
        position.y += offsetY
        // Keeps only the rotation bit, so a scale or rotate gesture drops every position guide.
        setSnapFlags(snapFlags and 1)
        applyTransform()
    }

    // Binary search in tenths for the largest size above defaultSize that still fits.
    fun findFittingTextSize(defaultSize: Float, maxSize: Float, allowMidWord: Boolean): Float {
        // The search runs on integers in tenths: defaultSize 12 and maxSize 20 give fittingSize
        // 120, lo 121 and hi 200. The first probe is 160, and a fit moves lo above it, while a
        // miss lowers hi below it. The result is divided by 10 again.
        var fittingSize = (defaultSize * 10F).roundToInt()
        var sizeHi = (maxSize * 10F).roundToInt()
        var sizeLo = fittingSize + 1
        while (sizeLo <= sizeHi) {
            val sizeMid = (sizeLo + sizeHi) / 2
            if (fitsWithinBounds(sizeMid / 10F, allowMidWord)) {
                fittingSize = sizeMid
                sizeLo = sizeMid + 1
            } else {
                sizeHi = sizeMid - 1
                fittingSize = sizeHi
            }
        }
        return fittingSize / 10F
    }

    /**
     * Setting the same flags again does nothing. Otherwise the haptic fires only when the rotation
     * bit turns on, and a redraw is requested whenever guide bits were set before or are set now,
     * since onDrawForeground draws the active guides.
     */
    fun setSnapFlags(newFlags: Int) {
        if (snapFlags == newFlags) return

        val hadGuides = snapFlags and 1.inv() != 0
        val wasRotationSnapped = snapFlags and 1 != 0

        snapFlags = newFlags

        val isRotationSnapped = newFlags and 1 != 0
        val hasGuides = newFlags and 1.inv() != 0

        if (!wasRotationSnapped && isRotationSnapped) {
            haptics.vibrate()
        }

        if (hadGuides || hasGuides) {
            invalidate()
        }
    }

    /**
     * Repeating the current alignment returns before the gravity or the listener is touched. The
     * vertical gravity is always centred, and only the horizontal part follows the alignment.
     */
    fun setTextAlignment(alignment: NoteTextAlignment) {
        if (alignment == textAlignment) return

        textAlignment = alignment

        val horizontalGravity = when (alignment) {
            NoteTextAlignment.LEFT -> Gravity.LEFT
            NoteTextAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
            NoteTextAlignment.RIGHT -> Gravity.RIGHT
        }

        editText.gravity = horizontalGravity or Gravity.CENTER_VERTICAL
        listener.fragment?.onTextAlignmentChanged(alignment)
    }

    /**
     * Only the lower bound is enforced. A value above the range maximum is kept, which lets
     * springs and gestures grow the text beyond it.
     */
    fun setTextSizeClamped(newTextSize: Float) {
        val minSize = getTextSizeRange().minSize
        textSize = if (newTextSize < minSize) minSize else newTextSize
    }

    /**
     * consumesEvents on the old and new states tells whether an interaction starts or ends. Any
     * other change only replaces the state object.
     */
    fun updateTouchState(newTouchState: TouchState) {
        val previousTouchState = touchState
        if (previousTouchState == newTouchState) return

        Timber.d(
            "Touch state changed from %s to %s",
            previousTouchState::class.java.simpleName,
            newTouchState::class.java.simpleName)

        val wasInteracting = previousTouchState.consumesEvents()
        val isInteracting = newTouchState.consumesEvents()

        touchState = newTouchState

        val isBecomingActive = isInteracting && !wasInteracting

        // At the start of an interaction the geometry is recorded, so the end can report whether
        // the text moved, resized or rotated.
        if (isBecomingActive) {
            startPosition.set(position)
            startRotation = rotation
            startWidth = textWidth
            return
        }

        val isBecomingIdle = wasInteracting && !isInteracting

        // At the end, the model fields are rebuilt from the edit text's on-screen centre, scale
        // and size, divided by scaleFactor, so the fields match what the user sees.
        if (isBecomingIdle) {
            position.x = ViewGeometry.viewCenterX(editText) / scaleFactor
            position.y = ViewGeometry.viewCenterY(editText) / scaleFactor
            setTextSizeClamped(editText.scaleX * editText.textSize / scaleFactor)
            textWidth = editText.scaleX * (editText.width - (editText.paddingRight + editText.paddingLeft)) / scaleFactor
            snapOffset.set(0F, 0F)
            rotationSnapOffset = 0F

            // The parent's rotation is rounded to a 90° step. A step that is not a multiple of 180
            // means the canvas is turned a quarter turn, so the roles of the x and y guides swap
            // for reporting.
            val isQuarterTurn = AppUtils.roundToIntStep((parent as View).rotation.roundToInt(), 90) % 180 != 0

            val canvasRotation = AppUtils.normalizeDegreesInt(AppUtils.roundToIntStep((parent as View).rotation.roundToInt(), 90))
            // A rounded canvas rotation of 90 or 180 falls inside 45..225. In that case the START
            // and END guides are reported with their labels swapped.
            val isPortrait = canvasRotation in 45..225

            val primaryGuide = if (!isQuarterTurn) findActiveYGuide() else findActiveXGuide()
            val secondaryGuide = if (!isQuarterTurn) findActiveXGuide() else findActiveYGuide()

            val activeAxisRotate = when (primaryGuide?.anchor) {
                null -> "none"
                GuideAnchor.START -> if (!isPortrait) "top" else "bottom"
                GuideAnchor.CENTER -> "center"
                GuideAnchor.END -> if (!isPortrait) "bottom" else "top"
            }

            val activeAxisTranslate = when (secondaryGuide?.anchor) {
                null -> "none"
                GuideAnchor.START -> if (!isPortrait) "left" else "right"
                GuideAnchor.CENTER -> "center"
                GuideAnchor.END -> if (!isPortrait) "right" else "left"
            }

            // Each flag compares the rebuilt value with the snapshot from the start of the
            // interaction, so a move that returns exactly to its start reports no move.
            val didPositionFree = position != startPosition
            val didResize = textWidth != startWidth
            val didRotateFree = rotation != startRotation
            // The reported angle adds the drawing's rotation to the text's rotation in degrees and
            // rounds it. Only a multiple of 45 is logged as a rotation snap; any other angle
            // becomes none.
            val absoluteRotation = Math.toDegrees(
                (controller.undoRedo.currentState.rotation + rotation).toDouble()).toFloat().roundToInt()
            val rotationSnapAngle = absoluteRotation.takeIf { it % 45 == 0 }?.toFloat()

            // The tracker queues the event while no analytics client is available yet.
            val rotationSnap = rotationSnapAngle
                ?.let { "${AppUtils.normalizeDegrees(it).roundToInt()}\u00ba" }
                ?: "none"
            (controller.analytics as AnalyticsTracker).logEvent(
                "NoteEditor-DragText",
                "verticalSnap" to activeAxisRotate,
                "horizontalSnap" to activeAxisTranslate,
                "didMove" to didPositionFree.booleanString(),
                "didScale" to didResize.booleanString(),
                "didRotate" to didRotateFree.booleanString(),
                "rotationSnap" to rotationSnap)

            // Clearing the flags removes the guide lines. notifyTextChanged then pushes the
            // rebuilt geometry as a new page state.
            setSnapFlags(0)
            notifyTextChanged()
        }
    }

    /**
     * Passing the current font returns at once, so null is accepted while no font is set yet. Any
     * other null fails requireNotNull with IllegalArgumentException.
     */
    fun setTypeface(newTypeface: FontChoice?) {
        if (newTypeface == typeface) {
            return
        }
        requireNotNull(newTypeface)

        val resolvedTypeface = newTypeface.typeface()
        editText.typeface = resolvedTypeface

        val previousFont = typeface
        // The previous font's scale is divided out, so the visible size stays proportional. With
        // an old scale of 1, a new scale of 1.2 and textSize 20, the new size is 24, subject to
        // the minimum clamp.
        val previousFontScale = if (previousFont != null) previousFont.scale else 1F

        typeface = newTypeface

        setTextSizeClamped(newTypeface.scale / previousFontScale * textSize)

        updateTextLayout()
        listener.fragment?.onTypefaceChanged(requestTypeface)
    }

    /**
     * Does nothing while this view is disabled or before the undo/redo stack holds any state.
     */
    fun showEditor() {
        if (!isEnabled) return
        if (controller.undoRedo.stateStack.isEmpty()) return

        // Empty or blank text means no layer has been bound into the editor yet, so the current
        // state is bound first to take its geometry and font.
        val oldText = getTextOrNull()
        if (oldText == null) {
            bindDrawing(controller.undoRedo.currentState)
        }

        with(editText) {
            visibility = View.VISIBLE
            isSelected = true
            // isSelected was just set to true, so the edit text ends up enabled exactly when this
            // view is enabled, the same rule setEnabled keeps.
            isEnabled = isSelected && this@DragTextView.isEnabled
            updateSelectionOverlay()
            requestFocus()
            setSelection(text?.length ?: 0)
            showSoftInputMethod()
            // Stops here if the calls above left the edit text not visible, because bounds cannot
            // be measured without a visible view.
            if (visibility != View.VISIBLE) {
                return
            }
        }

        // The bounds are in canvas units. If their centre lies outside the canvas on either axis,
        // the text is brought back to the middle.
        val textBounds = scratchRectF
        computeTextBounds(textBounds)

        val maxWidth = canvasSize.size.width
        val centerX = textBounds.centerX()
        val isXInBounds = 0F <= centerX && centerX <= maxWidth

        val maxHeight = canvasSize.size.height
        val centerY = textBounds.centerY()
        val isYInBounds = 0F <= centerY && centerY <= maxHeight

        if (!isXInBounds || !isYInBounds) {
            val midX = canvasSize.size.width / 2F
            val midY = canvasSize.size.height / 2F
            val quantizedRotation = AppUtils.roundToStep(rotation, (2F * Math.PI).toFloat())

            // With a layout, the target keeps the box within 90% of this view on both axes. For
            // example, a view 1000 px wide with the text drawn 2000 px wide gives 0.45. Without a
            // layout, it is 90% of the canvas width over textWidth.
            val targetScale =
                if (isLaidOut) {
                    min(width * 0.9F / (editText.scaleX * editText.width), height * 0.9F / (editText.scaleY * editText.height))
                } else {
                    canvasSize.size.width * 0.9F / textWidth
                }

            // The scale is capped at 1, so recentring can shrink the text but never enlarge it.
            val clampedTargetScale = if (targetScale > 1F) 1F else targetScale
            val finalTextSize = textSize * clampedTargetScale
            val finalWidth = textWidth * clampedTargetScale

            // Before layout there is nothing to animate, so the target values are written straight
            // into the fields.
            if (!isLaidOut) {
                position.set(midX, midY)
                rotation = quantizedRotation
                textWidth = finalWidth
                setTextSizeClamped(finalTextSize)
                return
            }

            // The springs are created on first use and kept. Index 0 of FloatViewProperty drives
            // rotation, 1 drives text size and 2 drives width.
            var rotationSpring = this.rotationSpring
            if (rotationSpring == null) {
                rotationSpring = SpringAnimator(this, FloatViewProperty(0, this))
                this.rotationSpring = rotationSpring
                rotationSpring.spring.setMinimumVisibleChange(Math.toRadians(0.1F.toDouble()).toFloat())
            }
            rotationSpring.animateTo(quantizedRotation)

            var positionSpring = this.positionSpring
            if (positionSpring == null) {
                positionSpring = DualSpringAnimator(
                    position,
                    PointOrLogoProperty.pointX,
                    PointOrLogoProperty.pointY)
                // Each axis of the position spring reports its updates through its own
                // AxisUpdateListener wrapped around the same EditorCallback. The two axes are
                // tagged 0 and 1.
                val callback = EditorCallback(this, 1)
                val first = positionSpring.first
                first.spring.addUpdateListener(SpringListenerAdapter(AxisUpdateListener(callback, 0, positionSpring), first))
                val second = positionSpring.second
                second.spring.addUpdateListener(SpringListenerAdapter(AxisUpdateListener(callback, 1, positionSpring), second))
                this.positionSpring = positionSpring
                // updateScale is called after each new spring is created so it receives the
                // minimum visible change that matches the current scaleFactor.
                updateScale()
            }
            positionSpring.animateTo(midX, midY)

            var widthSpring = this.widthSpring
            if (widthSpring == null) {
                widthSpring = SpringAnimator(this, FloatViewProperty(2, this))
                this.widthSpring = widthSpring
                updateScale()
            }
            widthSpring.animateTo(finalWidth)

            var textSizeSpring = this.textSizeSpring
            if (textSizeSpring == null) {
                textSizeSpring = SpringAnimator(this, FloatViewProperty(1, this))
                this.textSizeSpring = textSizeSpring
                updateScale()
            }
            textSizeSpring.animateTo(finalTextSize)
        }
    }

    /**
     * Focus, selection and the enabled state are cleared, but visibility is left alone;
     * updateTextLayout hides the text only when it is empty and unfocused.
     */
    fun hideEditor() {
        with(editText) {
            clearFocus()
            isSelected = false
            isEnabled = false
        }
        updateSelectionOverlay()
        hideSoftInputMethod()
    }

    /**
     * Lays the current text out off-screen the way the edit text would, at a given size in canvas
     * units. It then checks the height against 90% of the canvas and, unless allowMidWord is set,
     * checks that no word was split.
     */
    fun fitsWithinBounds(textSize: Float, allowMidWord: Boolean): Boolean {
        val alignment = when (textAlignment) {
            NoteTextAlignment.LEFT -> Layout.Alignment.ALIGN_NORMAL
            NoteTextAlignment.CENTER -> Layout.Alignment.ALIGN_CENTER
            NoteTextAlignment.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
        }

        val state = controller.undoRedo.currentState
        // The limit is taken from the canvas width when the state is a quarter turn and from the
        // height otherwise, so it matches the edge the text's height runs along.
        val maxLength = if (state.isQuarterTurn) canvasSize.size.width else canvasSize.size.height
        val scaledMaxHeight = maxLength * 0.9F
        // canvasScale converts canvas units to layout pixels at the fixed 1024-pixel width. For
        // example, a textWidth of 256 gives 4, so a 10-unit size is laid out at 40 px.
        val canvasScale = 1024 / textWidth
        val text = getTextOrNull() ?: ""

        // Break strategy, hyphenation, padding and line spacing are copied from the edit text, so
        // the probe wraps the same way the visible text does. textPaint must already hold the edit
        // text's paint.
        val layout = StaticLayout.Builder
            .obtain(text, 0, text.length, textPaint.also {
                it.textSize = textSize * canvasScale
            }, 1024)
            .setAlignment(alignment)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setUseLineSpacingFromFallbacks(true)
                }
            }
            .setBreakStrategy(editText.breakStrategy)
            .setHyphenationFrequency(editText.hyphenationFrequency)
            .setIncludePad(editText.includeFontPadding)
            .setLineSpacing(editText.lineSpacingExtra, editText.lineSpacingMultiplier)
            .build()

        val height = layout.height
        // The height is converted back to canvas units before comparing. For example, 400 px at a
        // canvasScale of 4 is 100 units, which fits under a limit of 0.9 * 120 = 108.
        val doesNotFitHeight = height / canvasScale > scaledMaxHeight
        if (doesNotFitHeight) return false

        if (allowMidWord) return true

        // Every wrapped line must start after whitespace, i.e. no word was broken.
        with(layout) {
            for (line in 0 until lineCount) {
                val lineStart = getLineStart(line)
                if (lineStart == 0) continue

                // A wrapped line is accepted only when the character before its start is a tab,
                // newline, carriage return or space. Breaking "one two" before "two" passes, while
                // a break inside "onetwo" fails.
                when (text[lineStart - 1]) {
                    '\t',
                    '\n',
                    '\r',
                    ' ' -> continue
                    else -> return false
                }
            }
        }

        return true
    }

    /**
     * Does nothing while detached, since controller would then be read without a view tree owner.
     */
    fun notifyTextChanged() {
        if (!isAttachedToWindow) return

        controller.undoRedo.setPageState(createDrawingState())
    }

    /**
     * scaleFactor is the view width in pixels over the canvas width in canvas units; 1080 px over
     * 540 units gives 2. A zero width, before layout, falls back to 1.
     */
    fun updateScale() {
        val viewWidth = this.width

        val canvasWidth = canvasSize.size.width

        scaleFactor = when {
            viewWidth == 0 -> {
                1.0F
            }
            else -> viewWidth / canvasWidth
        }

        // A minimum visible change of 1 / scaleFactor canvas units is one screen pixel, so the
        // springs settle once a step would no longer show.
        val scaleInverse = 1 / scaleFactor
        positionSpring?.run {
            first.spring.setMinimumVisibleChange(scaleInverse)
            second.spring.setMinimumVisibleChange(scaleInverse)
        }

        widthSpring?.spring?.setMinimumVisibleChange(1 / scaleFactor)
        textSizeSpring?.spring?.setMinimumVisibleChange(1 / scaleFactor)
    }

    /**
     * Copies the edit text's visibility, alpha, selection and transformed box into the overlay and
     * redraws the host only when something it draws has changed.
     */
    fun updateSelectionOverlay() {
        val selectionOverlay = selectionOverlay ?: return

        val host = selectionOverlay.host

        val childView = editText

        // The overlay counts as active when the edit text is visible and either focused or
        // selected.
        val isActiveSelection =
            childView.visibility == View.VISIBLE && (childView.isFocused || childView.isSelected)

        val localAlphaAnimator = selectionOverlay.alphaAnimator

        // A change in activity fades the overlay when its host is visible and laid out. Otherwise
        // the alpha jumps straight to the target and the colours are refreshed.
        if (isActiveSelection != selectionOverlay.resizable) {
            selectionOverlay.resizable = isActiveSelection

            val targetAlpha = if (isActiveSelection) 1F else 0F

            when {
                host.visibility == View.VISIBLE && host.isLaidOut -> {
                    localAlphaAnimator.cancelIfStarted()
                    localAlphaAnimator.setFloatValues(targetAlpha)
                    localAlphaAnimator.start()
                }
                targetAlpha != selectionOverlay.alpha -> {
                    selectionOverlay.alpha = targetAlpha
                    selectionOverlay.updateColors()
                    host.invalidate()
                }
            }
        }

        val childAlpha = childView.alpha
        if (childAlpha != selectionOverlay.opacityFactor) {
            selectionOverlay.opacityFactor = childAlpha
            selectionOverlay.updateColors()
            host.invalidate()
        }

        // Moving is allowed while the text is selected but not focused, that is, shown but not
        // being typed into.
        val isSelectedAndFocused = childView.isSelected && !childView.isFocused
        selectionOverlay.canMove = isSelectedAndFocused

        // The box is the edit text's untransformed rectangle in parent coordinates, scaled about
        // its pivot. Rotation is kept apart in radians, so the overlay draws a rotated frame.
        val selectionRectF = scratchRectF
        selectionRectF.set(
            /* left = */ childView.x,
            /* top = */ childView.y,
            /* right = */ childView.x + childView.width,
            /* bottom = */ childView.y + childView.height)
        selectionRectF.scale(
            /* factorX = */ childView.scaleX,
            /* factorY = */ childView.scaleY,
            /* originX = */ childView.x + childView.pivotX,
            /* originY = */ childView.y + childView.pivotY)

        val rotation = Math.toRadians(childView.rotation.toDouble()).toFloat()
        val left = selectionRectF.left
        val top = selectionRectF.top
        val right = selectionRectF.right
        val bottom = selectionRectF.bottom

        val cachedBounds = selectionOverlay.bounds
        val cachedLeft = cachedBounds.left
        val cachedTop = cachedBounds.top
        val cachedRight = cachedBounds.right
        val cachedBottom = cachedBounds.bottom
        val cachedRotation = selectionOverlay.rotation

        // When neither the box nor the rotation changed, the method returns without touching the
        // overlay or invalidating.
        when {
            cachedLeft != left ||
            cachedTop != top ||
            cachedRight != right ||
            cachedBottom != bottom ||
            rotation != cachedRotation -> {}
            else -> return
        }

        cachedBounds.set(left, top, right, bottom)
        selectionOverlay.rotation = rotation
        // A changed frame is redrawn only while the overlay is resizable, because the frame is
        // shown only then.
        if (selectionOverlay.resizable) {
            host.invalidate()
        }
    }

    /**
     * Fills result with the text's axis-aligned bounds in canvas units. A hidden edit text yields
     * NaN on all four sides, which makes every later comparison against the canvas false.
     */
    fun computeTextBounds(result: RectF) {
        val childView = editText
        if (childView.visibility != View.VISIBLE) {
            result.set(Float.NaN, Float.NaN, Float.NaN, Float.NaN)
            return
        }

        val lineCount = childView.lineCount
        // Blank text, or text with no laid-out lines, uses the edit text's whole box, scaled about
        // its centre.
        val isEmpty = childView.text.run { this == null || isBlank() || lineCount == 0 }

        when {
            isEmpty -> {
                result.set(
                    /* left = */ childView.x,
                    /* top = */ childView.y,
                    /* right = */ childView.x + childView.width,
                    /* bottom = */ childView.y + childView.height)

                result.scale(
                    /* factorX = */ childView.scaleX,
                    /* factorY = */ childView.scaleY,
                    /* originX = */ result.centerX(),
                    /* originY = */ result.centerY())
            }
            else -> {
                // Otherwise the bounds are the union of each line's extent. Each line runs from
                // its left to its right edge and is mapped through the view matrix, so rotated
                // text gives the box around the rotated lines.
                var registerLeft = Float.MAX_VALUE
                var registerTop = Float.MAX_VALUE
                var registerRight = -Float.MAX_VALUE
                var registerBottom = -Float.MAX_VALUE

                for (index in 0 until lineCount) {
                    val lineBounds = scratchRect
                    childView.getLineBounds(index, lineBounds)

                    val lineWidth = childView.layout.getLineRight(index) - childView.layout.getLineLeft(index)

                    val rowLeft = lineBounds.left + childView.layout.getLineLeft(index)
                    val rowRight = rowLeft + lineWidth
                    val rowTop = lineBounds.top.toFloat()
                    val rowBottom = lineBounds.bottom.toFloat()

                    val transformBounds = scratchRectF
                    transformBounds.set(rowLeft, rowTop, rowRight, rowBottom)

                    // The view matrix applies the edit text's scale and rotation about its pivot.
                    // After mapRect the line is an axis-aligned box in the edit text's own frame,
                    // before its position is added.
                    childView.matrix.mapRect(transformBounds)

                    val textParent = childView.parent as? ViewGroup

                    val parentScrollX = textParent?.scrollX ?: 0
                    val parentScrollY = textParent?.scrollY ?: 0

                    // The edit text's left and top, minus the parent's scroll, move each box into
                    // this view's pixel coordinates.
                    val absoluteTransformX = childView.left - parentScrollX.toFloat()
                    val absoluteTransformY = childView.top - parentScrollY.toFloat()

                    transformBounds.offset(absoluteTransformX, absoluteTransformY)

                    registerLeft = min(registerLeft, transformBounds.left)
                    registerTop = min(registerTop,  transformBounds.top)
                    registerRight = max(registerRight, transformBounds.right)
                    registerBottom = max(registerBottom, transformBounds.bottom)
                }

                // result is written only after the loop. This matters because callers pass
                // scratchRectF as result, and the loop uses scratchRectF for each line.
                result.set(registerLeft, registerTop, registerRight, registerBottom)
            }
        }

        // Divides by the view size in pixels to convert to canvas units. onDraw multiplies by
        // scaleFactor to convert back.
        result.scale(
            /* factorX = */ canvasSize.size.width / width,  // overall scale factor
            /* factorY = */ canvasSize.size.height / height,  // overall scale factor
            /* originX = */ 0F,
            /* originY = */ 0F)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val w: Float = this.width.toFloat()
        val h: Float = this.height.toFloat()

        // Clipping to this view's bounds keeps a scaled or rotated edit text from drawing outside
        // it.
        canvas.withSave {
            canvas.clipRect(0F, 0F, w, h)
            super.dispatchDraw(canvas)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Timber.d("dispatchKeyEvent(%s)", event)

        // Escape without Alt or Ctrl closes the editor and is consumed. Every other key goes to
        // the normal dispatch.
        return when {
            event.action == KeyEvent.ACTION_DOWN &&
            event.keyCode == KeyEvent.KEYCODE_ESCAPE &&
            !event.isAltPressed &&
            !event.isCtrlPressed -> {
                hideEditor()
                true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    /**
     * Returns the first guide, in GUIDELINES order, whose flag shifted left by 1 is set in
     * snapFlags. A flag of 2 tests bit 2, the value 4. Because of this order, the first entry wins
     * when several are set.
     */
    fun findActiveXGuide(): Guideline? {
        for (guideSpec in GUIDELINES) {
            if ((snapFlags and (guideSpec.flag shl 1)) != 0) {
                return guideSpec
            }
        }
        return null
    }

    /**
     * Same as findActiveXGuide but on the flag shifted left by 4, so a flag of 2 tests the value
     * 32.
     */
    fun findActiveYGuide(): Guideline? {
        for (guideSpec in GUIDELINES) {
            if ((snapFlags and (guideSpec.flag shl 4)) != 0) {
                return guideSpec
            }
        }
        return null
    }

    /**
     * Every spring stops and syncs its property, and the overlay fade is ended, so the view shows
     * its resting state without animating.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        with(positionSpring) {
            this?.first?.stopAndSync()
            this?.second?.stopAndSync()
        }
        rotationSpring?.stopAndSync()
        widthSpring?.stopAndSync()
        textSizeSpring?.stopAndSync()
        with(selectionOverlay) {
            this?.alphaAnimator?.let { it.endIfStarted() }
        }
    }

    /**
     * Blank text counts as no text. showEditor, fitsWithinBounds, updateTextLayout and
     * createDrawingState all rely on this null.
     */
    fun getTextOrNull() =
            editText.text?.toString()?.takeUnless { it.isBlank() }

    override fun onStateChanged(drawing: StrokeDrawer, layer: NoteLayer) =
            bindDrawing(drawing.currentState)

    /**
     * When the font scale differs from 1 by more than 0.000001, all three bounds are multiplied by
     * it. A scale of 1.5 on a minimum of 8 gives 12.
     */
    fun getTextSizeRange(): TextSizeRange {
        val normalRange = controller.textSizeRange
        val typefaceScale = typeface?.scale ?: 1F
        return when {
            MathUtils.isWithin(
                typefaceScale,
                1F,
                0.000001F) -> normalRange
            else -> normalRange.copy(
                /* minSize = */ normalRange.minSize * typefaceScale,
                /* sizeForWordBreak = */ normalRange.sizeForWordBreak * typefaceScale,
                /* maxSize = */ normalRange.maxSize * typefaceScale)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only outside the layout editor and is removed in
        // onDetachedFromWindow, so state changes rebind the text only while this view is attached.
        if (!isInEditMode) controller.undoRedo.addListener(this)

        // State restored before attachment is applied here. The editor must be shown first so the
        // restored selection lands in a visible, enabled edit text.
        val unconsumedState = pendingState
        if (unconsumedState != null) {
            showEditor()
            editText.onRestoreInstanceState(unconsumedState)
            updateSelectionOverlay()
        }
        pendingState = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) controller.undoRedo.listeners.remove(this)
    }

    /**
     * Draws extra content only while controller.isSaving is true: a translucent shadow over the
     * visible edit text, then the dashed text bounds.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val isSaving = controller.isSaving
        when {
            !isSaving -> return
            editText.visibility == View.VISIBLE -> {
                var paint = shadowPaint
                if (paint == null) {
                    paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    this.shadowPaint = paint
                }
                // The shadow's alpha follows the edit text's alpha times 0.1, so it fades together
                // with the text.
                paint.color = ColorUtils.withAlphaScale(
                    /* color = */ Color.BLACK,
                    /* scaleFactor = */ editText.alpha * 0.1F)
                // Translating to the edit text's left and top and then applying its matrix
                // reproduces its placement, so the rectangle covers the rotated, scaled box
                // exactly.
                val save = canvas.save()
                try {
                    canvas.translate(
                        /* dx = */ editText.left.toFloat(),
                        /* dy = */ editText.top.toFloat())
                    canvas.concat(editText.matrix)
                    canvas.drawRect(
                        /* left = */ 0F,
                        /* top = */ 0F,
                        /* right = */ editText.width.toFloat(),
                        /* bottom = */ editText.height.toFloat(),
                        /* paint = */ paint)
                } finally {
                    canvas.restoreToCount(save)
                }
            }
        }

        val boundsF = scratchRectF
        computeTextBounds(boundsF)

        // computeTextBounds returns canvas units, so they are multiplied by scaleFactor back into
        // this view's pixels before drawing.
        boundsF.scale(scaleFactor, scaleFactor, 0F, 0F)

        canvas.drawRect(boundsF, borderPaint)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)

        // The selection frame is drawn in the foreground, above the edit text, and clipped to this
        // view.
        selectionOverlay?.run {
            val width: Int = this@DragTextView.width
            val height: Int = this@DragTextView.height

            canvas.withSave {
                canvas.clipRect(0, 0, width, height)
                drawFrame(canvas)
            }
        }

        // Each guide line reaches 16 dp past both edges of the view, so it does not stop short at
        // the border.
        val extensionPx = TypedValue.applyDimension(
            /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
            /* value = */ 16F,
            /* metrics = */ resources.displayMetrics)

        val newPaint = borderPaint
        val workingPath = guidePath

        val xGuide = findActiveXGuide()
        if (xGuide != null) {
            workingPath.reset()

            // A guide's offset is computed in canvas units along the canvas width and then
            // multiplied by scaleFactor into view pixels.
            val xPosition = xGuide.computeOffset(canvasSize.size.width) * scaleFactor

            workingPath.moveTo(xPosition, -extensionPx)
            workingPath.lineTo(xPosition, height + extensionPx)

            canvas.drawPath(workingPath, newPaint)
        }

        val yGuide = findActiveYGuide()
        if (yGuide != null) {
            workingPath.reset()

            val yPosition = yGuide.computeOffset(canvasSize.size.height) * scaleFactor

            workingPath.moveTo(-extensionPx, yPosition)
            workingPath.lineTo(width + extensionPx, yPosition)

            canvas.drawPath(workingPath, newPaint)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Every event first advances the touch state. A down or pointer-down is intercepted only
        // when the new state claims that pointer and consumes events; any other event is
        // intercepted whenever the state consumes events.
        updateTouchState(touchState.onTouch(ev))

        val eventAction = ev.actionMasked

        val isDown = eventAction == MotionEvent.ACTION_DOWN
        val isPointerDown = eventAction == MotionEvent.ACTION_POINTER_DOWN

        if (!isDown && !isPointerDown)
            return touchState.consumesEvents()

        val pointerId = ev.getPointerId(ev.actionIndex)
        if (touchState.handlesPointer(pointerId)) {
            return touchState.consumesEvents()
        }

        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Timber.d("onKeyDown(%d, %s)", keyCode, event)
        return when {
            super.onKeyDown(keyCode, event) -> true
            // A printing key without Alt or Ctrl opens the editor if needed and is passed to the
            // edit text. Typing on a keyboard therefore starts editing without a tap.
            event.isPrintingKey && !event.isAltPressed && !event.isCtrlPressed -> {
                if (!editText.hasFocus()) showEditor()
                editText.onKeyDown(keyCode, event)
                true
            }
            else -> false
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        Timber.d("onKeyUp(%d, %s)", keyCode, event)
        return when {
            super.onKeyUp(keyCode, event) -> true
            event.isPrintingKey && !event.isAltPressed && !event.isCtrlPressed -> {
                if (!editText.hasFocus()) showEditor()
                editText.onKeyUp(keyCode, event)
                true
            }
            else -> false
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Every child except the edit text is centred in this view. The edit text is laid out at
        // the origin by updateTextLayout and placed through its x and y.
        fun View.performLayout() {
            if (this == editText) return

            val left = (this@DragTextView.width - this.measuredWidth) / 2
            val top = (this@DragTextView.height - this.measuredHeight) / 2
            this.layout(left, top, left + this.measuredWidth, top + this.measuredHeight)
        }

        for (index in 0 until childCount) {
            getChildAt(index).performLayout()
        }

        // Scaling and text layout are skipped until the undo/redo stack has a state, because they
        // read the bound canvas size.
        if (controller.undoRedo.stateStack.isNotEmpty()) {
            updateScale()
            updateTextLayout()
        }
    }

    override fun onResolvePointerIcon(event: MotionEvent, pointerId: Int): PointerIcon? {
        // Only the overlay can hit-test handles, so without it the default pointer icon is used.
        val hitZone = selectionOverlay?.hitTest(event.x, event.y)

        return when {
            hitZone == null -> {
                super.onResolvePointerIcon(event, pointerId)
            }
            else -> {
                // Handle zones that depend on orientation are converted through MissingFieldsUtil
                // using a base angle and the current rotation. The zone it returns decides the
                // icon, so a turned handle gets the cursor of the matching direction.
                val localZone = when (hitZone) {
                    HandleZone.DESELECT,
                    HandleZone.MOVE,
                    HandleZone.SELECT -> hitZone
                    HandleZone.RESIZE_TOP_LEFT -> MissingFieldsUtil.cardinalIcon(0, rotation)
                    HandleZone.RESIZE_TOP_RIGHT -> MissingFieldsUtil.cardinalIcon(90, rotation)
                    HandleZone.RESIZE_BOTTOM_RIGHT -> MissingFieldsUtil.cardinalIcon(180, rotation)
                    HandleZone.RESIZE_BOTTOM_LEFT -> MissingFieldsUtil.cardinalIcon(270, rotation)
                    HandleZone.ROTATE_TOP_LEFT -> MissingFieldsUtil.diagonalIcon(45 * 7, rotation)
                    HandleZone.ROTATE_TOP -> MissingFieldsUtil.diagonalIcon(45 * 0, rotation)
                    HandleZone.ROTATE_TOP_RIGHT -> MissingFieldsUtil.diagonalIcon(45 * 1, rotation)
                    HandleZone.ROTATE_RIGHT -> MissingFieldsUtil.diagonalIcon(45 * 2, rotation)
                    HandleZone.ROTATE_BOTTOM_RIGHT -> MissingFieldsUtil.diagonalIcon(45 * 3, rotation)
                    HandleZone.ROTATE_BOTTOM -> MissingFieldsUtil.diagonalIcon(45 * 4, rotation)
                    HandleZone.ROTATE_BOTTOM_LEFT -> MissingFieldsUtil.diagonalIcon(45 * 5, rotation)
                    HandleZone.ROTATE_LEFT -> MissingFieldsUtil.diagonalIcon(45 * 6, rotation)
                }

                // If the zone is unchanged, the cached icon is returned, so the rotate icons are
                // not loaded from XML again on every move.
                if (localZone == lastHandle) return pointerIcon

                val icon = when (localZone) {
                    HandleZone.DESELECT -> PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ARROW)
                    HandleZone.MOVE -> PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ALL_SCROLL)
                    HandleZone.SELECT -> PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)
                    HandleZone.RESIZE_TOP_LEFT,
                    HandleZone.RESIZE_BOTTOM_RIGHT ->
                        PointerIcon.getSystemIcon(context, PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW)
                    HandleZone.RESIZE_TOP_RIGHT,
                    HandleZone.RESIZE_BOTTOM_LEFT ->
                        PointerIcon.getSystemIcon(context, PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW)
                    HandleZone.ROTATE_TOP_LEFT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_top_left_icon)
                    HandleZone.ROTATE_TOP ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_top_icon)
                    HandleZone.ROTATE_TOP_RIGHT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_top_right_icon)
                    HandleZone.ROTATE_RIGHT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_right_icon)
                    HandleZone.ROTATE_BOTTOM_RIGHT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_bottom_right_icon)
                    HandleZone.ROTATE_BOTTOM ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_bottom_icon)
                    HandleZone.ROTATE_BOTTOM_LEFT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_bottom_left_icon)
                    HandleZone.ROTATE_LEFT ->
                        ErrorReporter.loadPointerIcon(context, R.xml.pointer_rotate_left_icon)
                }

                pointerIcon = icon
                lastHandle = localZone

                pointerIcon
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Any other Parcelable fails require with IllegalArgumentException. The framework's state
        // is restored first.
        require(state is SavedState)

        val textInputState = state.textInputState
        val parentState = state.parentState

        if (parentState != null) {
            super.onRestoreInstanceState(parentState)
        }

        // The text state is applied only when it was saved for the same drawing uuid. A different
        // drawing keeps its own text.
        if (state.drawingUuid != controller.undoRedo.uuid) return

        if (textInputState != null) {
            if (isAttachedToWindow) {
                showEditor()
                editText.onRestoreInstanceState(textInputState)
                updateSelectionOverlay()
            } else {
                // Before attachment the view model and focus are not usable, so the state waits in
                // pendingState for onAttachedToWindow.
                pendingState = textInputState
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        // The edit text's state is saved only while it is focused and enabled. Restoring therefore
        // reopens the editor only when it was open.
        val textState = if (isTextFocused()) editText.onSaveInstanceState() else null
        val drawingId = controller.undoRedo.uuid
        return SavedState(superState, textState, drawingId)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A size change recomputes scaleFactor and re-lays out the text, but only after a state
        // has been bound.
        if (controller.undoRedo.stateStack.isNotEmpty()) {
            updateScale()
            updateTextLayout()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // On a down or pointer-down the event is kept only if the state handles that pointer, so
        // unclaimed touches can reach other views. Every other event is reported as consumed.
        updateTouchState(touchState.onTouch(event))

        val eventAction = event.actionMasked

        val isDown = eventAction == MotionEvent.ACTION_DOWN
        val isPointerDown = eventAction == MotionEvent.ACTION_POINTER_DOWN

        if (isDown || isPointerDown) {
            val pointer = event.actionIndex
            val pointerId = event.getPointerId(pointer)

            return touchState.handlesPointer(pointerId)
        }

        return true
    }

    override fun onAttached(drawing: StrokeDrawer, layer: NoteLayer) =
            bindDrawing(drawing.currentState)

    override fun requestLayout() {
        // Layout requests are dropped while updateTextLayout holds the lock, so its own measure
        // and layout of the edit text does not schedule another pass of this view.
        when (layoutLock) {
            0 -> super.requestLayout()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        with(editText) {
            // The edit text stays enabled only while it is also selected. Enabling this view
            // therefore does not make a hidden editor editable.
            isEnabled = enabled && isSelected
        }
    }

    fun isTextFocused() =
            editText.run { isFocused && isEnabled }

    fun hitTest(x: Float, y: Float): Boolean {
        val childView = editText
        // A hidden edit text never hits. Otherwise the point is mapped into the edit text's local
        // frame, so rotation and scale are taken into account.
        if (childView.visibility != View.VISIBLE) return false

        val host = childView.parent as View
        ViewGeometry.mapFromAncestor(childView, x, y, scratchPoint, host)
        return ViewGeometry.containsLocal(childView, scratchPoint.x, scratchPoint.y)
    }

    fun updateTextLayout() {
        when {
            // Runs only once this view has been laid out or is inside a layout pass; earlier calls
            // return without changing anything.
            !isLaidOut && !isInLayout -> return
        }
        layoutLock++

        val autoSize = autoSize
        if (autoSize) {
            check(autoSize)
            // The fit first tries the range maximum. If that does not fit, it checks whether
            // sizeForWordBreak fits without splitting words; if so, it searches between that size
            // and the maximum with whole words. Otherwise it searches between the minimum and
            // sizeForWordBreak and allows split words.
            if (needsSizeFit) {
                setTextSizeClamped(getTextSizeRange().maxSize)
                // The probe paint copies the edit text's paint, so the font used in
                // fitsWithinBounds matches the one drawn.
                textPaint.set(editText.paint)
                if (!fitsWithinBounds(textSize, false)) {
                    val fittedSize = getTextSizeRange().let {
                        when {
                            fitsWithinBounds(it.sizeForWordBreak, false) ->
                                findFittingTextSize(it.sizeForWordBreak, it.maxSize, false)
                            else -> findFittingTextSize(it.minSize, it.sizeForWordBreak, true)
                        }
                    }
                    setTextSizeClamped(fittedSize)
                }
                needsSizeFit = false
            }
        }

        // The edit text's pixel size is textSize scaled to the 1024 width. A textSize of 20 with a
        // textWidth of 512 gives 40 px, which applyTransform's scale of 0.5 * scaleFactor brings
        // back to 20 canvas units.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1024 / textWidth)

        with(editText) {
            when {
                // The edit text is measured and laid out again only when it asked for layout or
                // its measured width is not 1024. Its height is left unconstrained so it grows
                // with its lines.
                isLayoutRequested ||
                        measuredWidth != 1024 -> {

                    val specWidth = View.MeasureSpec.makeMeasureSpec(
                        1024, View.MeasureSpec.EXACTLY)
                    val specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

                    measure(specWidth, specHeight)
                    layout(0, 0, measuredWidth, measuredHeight)
                }
            }
        }
        applyTransform()

        val text = getTextOrNull()

        // An unfocused edit text with blank text is made invisible. computeTextBounds and hitTest
        // then treat it as absent.
        editText.visibility =
                if (editText.isFocused || text != null) View.VISIBLE else View.INVISIBLE

        layoutLock--
    }

    /**
     * Moves the text by a drag delta in pixels and then runs guide snapping for each guide on both
     * axes. It sets or releases the snap bits and may pull position onto a guide.
     */
    fun moveWithSnap(dx: Float, dy: Float, vx: Float, vy: Float) {
        val canvasScale = scaleFactor
        val xTranslation = dx / canvasScale
        val yTranslation = dy / canvasScale
        position.x += xTranslation
        position.y += yTranslation

        // The speed is converted to dp per second. For example, vx 300 and vy 400 at density 2
        // give 500 / 2 = 250, which is below the 267 cut-off.
        val velocity = sqrt(vy * vy + vx * vx) / resources.displayMetrics.density

        val lowVelocity = velocity < 267F
        val guidesActive = snapFlags and 1.inv() != 0

        // Snapping is only considered for slow drags or while a guide is already engaged.
        val canSnap = lowVelocity || guidesActive

        // The transform is applied before measuring, so textBounds reflects the moved position
        // when it is compared with the guides.
        applyTransform()

        val textBounds = scratchRectF
        computeTextBounds(textBounds)

        val isQuarterTurn = AppUtils.roundToIntStep((parent as View).rotation.roundToInt(), 90) % 180 != 0

        for (guideline in GUIDELINES) {
            val anchor = guideline.anchor

            // guideAlignment is true when the guide's anchor matches the text alignment; it only
            // matters when DeviceInfo.isChromeOs is true.
            val guideAlignment = when (textAlignment) {
                NoteTextAlignment.LEFT -> anchor == GuideAnchor.START
                NoteTextAlignment.CENTER -> anchor == GuideAnchor.CENTER
                NoteTextAlignment.RIGHT -> anchor == GuideAnchor.END
            }

            // Bit 1 of the guide's axes allows snapping on the canvas x axis and bit 2 on the y axis.
            // The two bits swap when the parent is turned a quarter turn. On ChromeOS a guide also
            // has to match the text alignment.
            val mustSnapX = guideline.axes and (if (isQuarterTurn) 2 else 1) != 0 &&
                    canSnap && (!DeviceInfo.isChromeOs || guideAlignment)

            // The text edge compared with the guide follows the guide's anchor: the left edge for
            // START, the centre for CENTER and the right edge for END.
            val textHorizontalEdge = when (anchor) {
                GuideAnchor.START -> textBounds.left
                GuideAnchor.CENTER -> textBounds.centerX()
                GuideAnchor.END -> textBounds.right
            }

            val guideLine = guideline.computeOffset(canvasSize.size.width)

            val alreadySnappedX = snapFlags and (guideline.flag shl 1) != 0

            val currentOffset = snapOffset.x
            // The release threshold is 30 dp in pixels. It is compared with the accumulated offset
            // multiplied by scaleFactor, so it is measured on screen and not in canvas units.
            val snapThreshold = 30F.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, it, context.resources.displayMetrics)
            }

            // An engaged guide holds while the accumulated drag, including this step, stays within
            // the threshold. For example, with scaleFactor 2 and a 60 px threshold, the offset may
            // reach 30 canvas units.
            if (alreadySnappedX && abs(currentOffset + xTranslation) * scaleFactor <= snapThreshold) {
                setSnapFlags(snapFlags or (guideline.flag shl 1))
                // The text is pulled to the guide only when this is the sole engaged x guide, or
                // when the guide is the centre one. The START adjustment puts the left edge on the
                // guide: with the guide at 10, bounds left at 12, width 40 and position.x 32, the
                // new position.x is 10 + 0 + 20 = 30.
                if ((snapFlags and 0xe) ==
                    (guideline.flag shl 1) || anchor == GuideAnchor.CENTER) {
                    val textCenterDelta = position.x - textBounds.centerX()
                    val textToGuideSpring = guideline.computeOffset(canvasSize.size.width) + textCenterDelta
                    val horizontalAnchorAdjustment = when (anchor) {
                        GuideAnchor.START -> textBounds.width() / 2F
                        GuideAnchor.CENTER -> 0F
                        GuideAnchor.END -> -textBounds.width() / 2F
                    }
                    position.x = textToGuideSpring + horizontalAnchorAdjustment
                }
            } else if (alreadySnappedX ||
                abs(xTranslation) <= 0F ||
                !mustSnapX) {
                setSnapFlags(snapFlags and
                        (guideline.flag shl 1).inv())
            } else {
                // The guide engages only when this step carried the chosen edge onto or across it.
                // previousX rebuilds where that edge was before the step.
                val previousX = textHorizontalEdge - xTranslation
                val wasHitting =
                    previousX <= guideLine && textHorizontalEdge >= guideLine ||
                    previousX >= guideLine && textHorizontalEdge <= guideLine

                when {
                    wasHitting -> {
                        setSnapFlags(snapFlags or (guideline.flag shl 1))
                        if ((snapFlags and 0xe) ==
                            (guideline.flag shl 1) || anchor == GuideAnchor.CENTER) {
                            val textCenterDelta = position.x - textBounds.centerX()
                            val textToGuideSpring = guideline.computeOffset(canvasSize.size.width) + textCenterDelta
                            val horizontalAnchorAdjustment = when (anchor) {
                                GuideAnchor.START -> textBounds.width() / 2F
                                GuideAnchor.CENTER -> 0F
                                GuideAnchor.END -> -textBounds.width() / 2F
                            }
                            position.x = textToGuideSpring + horizontalAnchorAdjustment
                        }
                    }
                    else -> setSnapFlags(snapFlags and
                            (guideline.flag shl 1).inv())
                }
            }

            // For y the axis bit is chosen the opposite way from x, and the alignment test is not
            // applied, so vertical snapping does not depend on text alignment.
            val mustSnapY = guideline.axes and
                    (if (isQuarterTurn) 1 else 2) != 0 &&
                    canSnap

            val textVerticalEdge = when (anchor) {
                GuideAnchor.START -> textBounds.top
                GuideAnchor.CENTER -> textBounds.centerY()
                GuideAnchor.END -> textBounds.bottom
            }

            val guideLineY = guideline.computeOffset(canvasSize.size.height)

            val alreadySnappedY = snapFlags and (guideline.flag shl 4) != 0

            val currentOffsetY = snapOffset.y
            val snapThresholdY = 30F.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, it, context.resources.displayMetrics)
            }

            // Same hold test and pull as for x, using bits 4 to 6 (mask 0x70) and the canvas
            // height.
            if (alreadySnappedY && abs(currentOffsetY + yTranslation) * scaleFactor <= snapThresholdY) {
                setSnapFlags(snapFlags or (guideline.flag shl 4))
                if ((snapFlags and 0x70) ==
                    (guideline.flag shl 4) || anchor == GuideAnchor.CENTER) {
                    val textCenterDelta = position.y - textBounds.centerY()
                    val textToGuideSpring = guideline.computeOffset(canvasSize.size.height) + textCenterDelta
                    val verticalAnchorAdjustment = when (anchor) {
                        GuideAnchor.START -> textBounds.height() / 2F
                        GuideAnchor.CENTER -> 0F
                        GuideAnchor.END -> -textBounds.height() / 2F
                    }
                    position.y = textToGuideSpring + verticalAnchorAdjustment
                }
            } else when {
                alreadySnappedY ||
                abs(yTranslation) <= 0F ||
                !mustSnapY -> setSnapFlags(snapFlags and
                        (guideline.flag shl 4).inv())
                else -> {
                    val previousY = textVerticalEdge - yTranslation
                    val wasHitting =
                        previousY <= guideLineY && textVerticalEdge >= guideLineY ||
                        previousY >= guideLineY && textVerticalEdge <= guideLineY

                    when {
                        wasHitting -> {
                            setSnapFlags(snapFlags or (guideline.flag shl 4))
                            if ((snapFlags and 0x70) ==
                                (guideline.flag shl 4) || anchor == GuideAnchor.CENTER) {
                                val textCenterDelta = position.y - textBounds.centerY()
                                val textToGuideSpring = guideline.computeOffset(canvasSize.size.height) + textCenterDelta
                                val verticalAnchorAdjustment = when (anchor) {
                                    GuideAnchor.START -> textBounds.height() / 2F
                                    GuideAnchor.CENTER -> 0F
                                    GuideAnchor.END -> -textBounds.height() / 2F
                                }
                                position.y = textToGuideSpring + verticalAnchorAdjustment
                            }
                        }
                        else -> setSnapFlags(snapFlags and
                                (guideline.flag shl 4).inv())
                    }
                }
            }
        }

        // Each axis keeps adding up drag distance while any of its guides is engaged. An axis with
        // no engaged guide resets to zero, so the next engagement starts its threshold fresh.
        val finalFlags = snapFlags
        when {
            finalFlags and 0xe != 0 -> {
                snapOffset.x += xTranslation
            }
            else -> {
                snapOffset.x = 0F
            }
        }
        when {
            finalFlags and 0x70 != 0 -> {
                snapOffset.y += yTranslation
            }
            else -> {
                snapOffset.y = 0F
            }
        }

        // Applied again because the snap steps may have moved position since the first
        // applyTransform.
        applyTransform()
    }

    /**
     * The edit text is scaled by textWidth / 1024 * scaleFactor. A textWidth of 512 at a
     * scaleFactor of 2 gives 1.0, so the 1024-pixel layout appears 1024 px wide, which is 512
     * canvas units.
     */
    fun applyTransform() {
        val scaleY = textWidth / 1024 * scaleFactor
        editText.setScale(scaleY)
        // x and y place the edit text's centre at position converted to pixels, so its pivot-based
        // scale and rotation turn around the text's centre.
        editText.x = position.x * scaleFactor - (editText.width / 2F)
        editText.y = position.y * scaleFactor - (editText.height / 2F)
        editText.rotation = Math.toDegrees(rotation.toDouble()).toFloat()
        updateSelectionOverlay()
        // While saving, onDraw paints a shadow and border that follow the text, so every transform
        // change also redraws this view.
        when {
            controller.isSaving -> invalidate()
        }
    }

    /**
     * Copies a layer into the editor. The canvas size and scale are set first because the default
     * centre and width depend on them. A missing text layer falls back to centred, full-width,
     * automatically sized text at the range maximum.
     */
    fun bindDrawing(state: NoteLayer) {
        val model = state.textLayer
        with(editText) {
            requestLayout()

            canvasSize = state.sizeClass
            updateScale()

            val content = model?.content ?: ""

            when {
                // The text is replaced only when it differs. The sync watcher is suppressed around
                // setText and its previous flag is restored even if setText throws.
                !content.contentEquals(text ?: "") -> {
                    val wasSyncing = textSync.suppressed
                    textSync.suppressed = true
                    try {
                        setText(content)
                    } finally {
                        textSync.suppressed = wasSyncing
                    }
                    when {
                        // A focused editor gets its cursor moved to the end of the new text.
                        isFocused -> setSelection(text?.length ?: 0)
                    }
                }
            }
        }

        // With no text layer, the text starts counter-rotated against the drawing, so it appears
        // upright.
        rotation =
                model?.rotation ?: AppUtils.normalizeRadians(-state.rotation)

        setTextAlignment(model?.alignment ?: NoteTextAlignment.CENTER)
        // With no text layer, the last typeface the undo/redo state recorded is used.
        setTypeface(if (model != null) model.typeface else controller.undoRedo.lastTypeface)

        position.set(
            model?.centerX ?: (canvasSize.size.width / 2F),
            model?.centerY ?: (canvasSize.size.height / 2F))

        setTextSizeClamped(model?.textSize ?: getTextSizeRange().maxSize)

        // The default width spans the canvas edge that runs across the text, the height for a
        // quarter-turn state and the width otherwise, minus 7.62 units.
        textWidth =
                model?.width
                    ?: ((if (state.isQuarterTurn) canvasSize.size.height else canvasSize.size.width) - 7.62F)
        autoSize = model?.automaticTextSize ?: true
        // Binding never asks for a refit. A bound size is used as it is, even when autoSize is
        // restored as true.
        needsSizeFit = false
    }

    /**
     * Returns null for blank text or an edit text that has not been measured yet. Otherwise every
     * value is read back from the view and divided by scaleFactor into canvas units.
     */
    fun createDrawingState() = getTextOrNull()
        ?.takeIf { editText.width > 0 && editText.height > 0 }
        ?.let { text ->
            val side = canvasSize

            val textX = ViewGeometry.viewCenterX(editText) / scaleFactor
            val textY = ViewGeometry.viewCenterY(editText) / scaleFactor

            val textColor = editText.currentTextColor
            // The size comes from the view's scale times its pixel text size, so it includes any
            // scaling from a gesture or spring that has not been written to textSize.
            val textSize = editText.getScale() * editText.textSize / scaleFactor

            val autoTextSize = autoSize
            val alignment = textAlignment

            val typeface = requestTypeface
            val textWidth = editText.scaleX *
                    (editText.width - (editText.paddingRight + editText.paddingLeft)) / scaleFactor
            val textHeight = editText.scaleY *
                    (editText.height - (editText.paddingBottom + editText.paddingTop)) / scaleFactor

            // The rotation is normalized before storing, as AppUtils.normalizeRadians defines it.
            val normalizedRotation = AppUtils.normalizeRadians(rotation)

            NoteTextSnapshot(
                sizeClass = side,
                content = text,
                color = textColor,
                centerX = textX,
                centerY = textY,
                rotation = normalizedRotation,
                textSize = textSize,
                automaticTextSize = autoTextSize,
                alignment = alignment,
                typeface = typeface,
                width = textWidth,
                height = textHeight)
        }

    companion object {
        /**
         * The order of this array sets priority: findActiveXGuide and findActiveYGuide return the
         * first entry whose bit is set, and moveWithSnap tests the guides in this order.
         */
        @JvmField
        val GUIDELINES = arrayOf(
                Guideline(1, GuideAnchor.CENTER, 3),
                Guideline(2, GuideAnchor.START, 1),
                Guideline(4, GuideAnchor.END, 1))
    }
}
