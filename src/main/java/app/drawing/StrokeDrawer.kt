package app.drawing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.content.ErrorReporter
import app.content.FontChoice
import ed.NoteTextUtils
import app.geo.SizeClass
import app.intents.ContactIntentFactory
import app.noteeditor.AbstractParcelable
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.NoColorNoteColor
import app.noteeditor.SizedParcelable
import androidx.compose.ui.util.lerp
import appsupport.MathUtils
import app.support.AppUtils
import app.support.AppUtils.Companion.distanceTo
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.noteeditor.TouchPoint
import com.quaranix.postit.persistence.settings.Settings
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Builds stroke paths from touch points and keeps a stack of [NoteLayer] states.
 * Attached [DrawingHost]s are notified when strokes start, are cancelled or are pushed as states.
 */
class StrokeDrawer() {
    // region attrs
    val uuid = UUID.randomUUID()

    /**
     * Listeners live in a CopyOnWriteArrayList, so each loop below walks a snapshot and a host may
     * add or remove listeners from inside a callback without disturbing the loop. addListener
     * keeps duplicates out.
     */
    val listeners = CopyOnWriteArrayList<DrawingHost>()

    /**
     * Holds states newest first, because push adds at the front. currentState is first() and
     * lastState is last(), the oldest. currentState throws NoSuchElementException on an empty
     * list, so startStroke checks that a base state exists.
     */
    val stateStack = LinkedList<NoteLayer>()

    /** States taken back by [undo], newest first; [redo] brings them back. */
    val redoStack = LinkedList<NoteLayer>()

    /**
     * Written only by resetState, which keeps the typeface of the text layer it is about to
     * discard when that layer has one.
     */
    var lastTypeface: FontChoice? = null

    /**
     * Used only for NoColorNoteColor strokes: finishStroke hands a copy to
     * ContactIntentFactory.withFill for the erase layer.
     */
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    /**
     * Paired with fillPaint: finishStroke passes a copy to ContactIntentFactory.withFill for the
     * draw layer of NoColorNoteColor strokes, with MULTIPLY blending on a transparent colour.
     */
    val eraserPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Base for strokePaint. A copy of it also goes to ContactIntentFactory.withStroke alongside
     * strokePaint for SizedParcelable strokes.
     */
    val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = Color.BLACK
    }
    /**
     * Built from outlinePaint and then switched to an outline with round joins and caps. addPoint
     * sets its width to brushSize / scale on every SizedParcelable point.
     */
    val strokePaint = Paint(outlinePaint).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        color = Color.BLACK
    }

    /**
     * strokePath collects every committed segment of the current stroke and becomes the path
     * stored in the pushed state. pushState and cancelStroke reset it.
     */
    val strokePath = Path()
    /**
     * Scratch path. It is reset at the start of each addPoint and finishStroke, receives only the
     * newly committed piece, and is appended to strokePath when not empty.
     */
    val segmentPath = Path()
    /**
     * Uncommitted tail of the stroke. POST_IT_V1 rebuilds it from scratch on every point, and
     * finishStroke appends it, so the last pending points still end up in the stroke.
     */
    val curvePath = Path()

    /**
     * Accepted touch points of the current stroke. POST_IT_V1 smoothing rewrites the x, y and time
     * of some entries in place, so later width and speed calculations see the moved values.
     */
    val points = ArrayList<TouchPoint>()
    /**
     * Reused output for computeOffsetPoint and offsetPerpendicular. Its values are copied into
     * locals right after each call because the next call overwrites them.
     */
    val scratchPoint = PointF()
    /**
     * In POST_IT_V1, normalPoint and offsetPoint are the two edge points, one on each side of the
     * stroke, where the committed body currently ends. Both the next committed segment and the
     * tail start from them.
     */
    val normalPoint = PointF()
    val offsetPoint = PointF()

    /**
     * Counts points not yet folded into committed segments. It rises by one per SizedParcelable
     * point; POST_IT_V1 subtracts 3 per committed batch and the other technique subtracts 1 per
     * cubic. p.size - pendingCount is therefore the index of the first point still in play.
     */
    var pendingCount = 0

    /**
     * View scale. Widths are divided by it, while speeds and the point-spacing test are multiplied
     * by it.
     */
    var scale = 1f
    /**
     * Base eraser width, read only by computeSpeedWidth, which multiplies it by a factor from 1 to
     * 3.
     */
    var strokeWidth = 0f

    /**
     * defaultTool and technique act as settings. startStroke copies them into tool and
     * activeTechnique, so a stroke keeps the tool and technique it started with even if the
     * settings change mid-stroke.
     */
    var defaultTool: AbstractParcelable = CharcoalNoteColor
    var technique: Settings.NoteEditorDrawingTechnique = Settings.NoteEditorDrawingTechnique.POST_IT_V1
    var tool: AbstractParcelable? = defaultTool
    var activeTechnique = technique
    /**
     * Note colour index for the next pushed state. finishStroke writes it into noteColor;
     * cancelStroke, undo and redo set it back to the current state's colour.
     */
    @JvmField
    var activeIndex = 0
    /**
     * True from startStroke until the state is pushed or the stroke is cancelled. While false,
     * addPoint ignores points and finishStroke returns at once.
     */
    var drawing = false
    /**
     * Base brush width. SizedParcelable strokes range from 0 to three times this value, divided by
     * scale, depending on speed.
     */
    var brushSize: Float = 2.5f

    var bitmap: Bitmap? = null
    // endregion attrs

    // region main fns
    fun cancelStroke() {
        // Acts only while drawing, so repeated calls notify listeners once. It clears every
        // per-stroke buffer without pushing anything, leaving stateStack unchanged.
        if(drawing) {
            drawing = false
            // Drops any colour chosen during the cancelled stroke, since no state records it.
            setActiveIndex(currentState.noteColor)
            pendingCount = 0
            strokePath.reset()
            segmentPath.reset()
            curvePath.reset()
            points.clear()
            listeners.forEach { it.onStrokeCancelled(this) }
        }
    }

    /**
     * Spacing filter: the distance to the last point is multiplied by scale and must reach 2. For
     * example, at scale 2 a point 0.8 units away gives 1.6 and is dropped. The first point of a
     * stroke always passes.
     */
    fun addPoint(x: Float, y: Float, timestamp: Long) {
        // Reset happens before the drawing check so that a stale segment is never appended.
        segmentPath.reset()
        if (drawing) {
            val lastPrev = points.lastOrNull()
            // skip points that are too close to the previous one
            if (lastPrev == null || (lastPrev.distanceTo(x, y) * scale) >= 2f) {
                points.add(TouchPoint(x, y, timestamp))

                // The local copy of tool lets the smart casts hold across the branches.
                when(val tool = tool) {
                    is NoColorNoteColor -> {
                        // Width comes from the recent average speed and is the same at both ends
                        // of the segment.
                        val strokeWidth = computeSpeedWidth()
                        when (points.size) {
                            // A point was just appended, so size 0 is not expected here.
                            0 -> throw IllegalStateException("Points cannot be empty")
                            1 -> {
                                // circle
                                UiUtils.addCircle(segmentPath, points.last(), strokeWidth / 2)
                            }
                            else -> {
                                // first is the newest point and firstPrev the one before it.
                                val first = points[points.size - 1]
                                val firstPrev = points[points.size - 1 - 1]

                                // Swapping from and to flips the perpendicular. The four calls
                                // therefore give, in order: near firstPrev on side A, near first
                                // on side A, near first on side B, near firstPrev on side B,
                                // forming a closed quad around the segment.
                                offsetPerpendicular(first, firstPrev, -strokeWidth / 2, scratchPoint)
                                UiUtils.moveTo(segmentPath, scratchPoint)

                                offsetPerpendicular(firstPrev, first, strokeWidth / 2, scratchPoint)
                                UiUtils.lineTo(segmentPath, scratchPoint)

                                offsetPerpendicular(firstPrev, first, -strokeWidth / 2, scratchPoint)
                                UiUtils.lineTo(segmentPath, scratchPoint)

                                offsetPerpendicular(first, firstPrev, strokeWidth / 2, scratchPoint)
                                UiUtils.lineTo(segmentPath, scratchPoint)

                                // add rounded edge at the front
                                segmentPath.close()
                                UiUtils.addCircle(segmentPath, first, strokeWidth / 2)
                            }
                        }
                    }
                    is SizedParcelable -> {
                        // The width is set on every point so brush or scale changes take effect.
                        // The paint is copied when the state is pushed.
                        strokePaint.strokeWidth = brushSize / scale
                        pendingCount++

                        val p = points
                        when (activeTechnique) {
                            Settings.NoteEditorDrawingTechnique.POST_IT_V1 -> {
                                // pendingCount counts a subset of the points, so exceeding the
                                // size means the counters are out of step.
                                if (pendingCount > p.size) {
                                    throw IllegalStateException("We have more pending points than points: ($pendingCount pending, ${p.size} points)")
                                }
                                val last = p.last()
                                curvePath.reset()
                                val first = p.size - pendingCount
                                // First point: both edge points sit on it, so the body starts with
                                // zero width there.
                                if (p.size == 1) {
                                    normalPoint.set(last)
                                    offsetPoint.set(last)
                                } else if(p.size == 2) {
                                    val firstPoint = p[0]
                                    val secondPoint = p[1]
                                    computeOffsetPoint(secondPoint, firstPoint, false, normalPoint)
                                    computeOffsetPoint(secondPoint, firstPoint, true, offsetPoint)

                                    UiUtils.addCircle(segmentPath, firstPoint, computeStrokeWidth(firstPoint, secondPoint) / 2)
                                }

                                // x1,y1 (from offsetPoint) and x2,y2 (from normalPoint) are the
                                // two body edges that new geometry joins onto.
                                val x1 = offsetPoint.x
                                val y1 = offsetPoint.y
                                val x2 = normalPoint.x
                                val y2 = normalPoint.y

                                // A batch is committed once five points are pending. Example: with
                                // 7 points and pendingCount 5, first is 2 and p[2] to p[6] are
                                // used. Afterwards pendingCount is 2; the next point makes 8
                                // points and pendingCount 3, so first is 5, which is the old first
                                // + 3, the smoothed point.
                                if (pendingCount >= 5) {
                                    val prevPrev = p[first]
                                    val firstPoint = p[first + 1]
                                    val secondPoint = p[first + 2]
                                    // move the fourth pending point to the middle of its neighbours
                                    run {
                                        val thirdPoint = p[first + 3]
                                        val fourthPoint = p[first + 4]
                                        thirdPoint.x = (secondPoint.x + fourthPoint.x) / 2
                                        thirdPoint.y = (secondPoint.y + fourthPoint.y) / 2
                                        val secondTimestamp = secondPoint.time
                                        val fourthTimestamp = fourthPoint.time
                                        thirdPoint.time = secondTimestamp + (fourthTimestamp - secondTimestamp) / 2
                                    }

                                    // Builds a closed outline. One side runs from x1,y1 by a cubic
                                    // to the offset at p[first+3], with control points offset at
                                    // firstPoint and secondPoint. The path then crosses to the
                                    // other side and runs back by a cubic to x2,y2.
                                    segmentPath.moveTo(x1, y1)

                                    computeOffsetPoint(prevPrev, firstPoint, false, scratchPoint)
                                    val cp1x = scratchPoint.x
                                    val cp1y = scratchPoint.y

                                    computeOffsetPoint(firstPoint, secondPoint, false, scratchPoint)
                                    val cp2x = scratchPoint.x
                                    val cp2y = scratchPoint.y

                                    computeOffsetPoint(secondPoint, p[first + 3], false, scratchPoint)
                                    val cp3x = scratchPoint.x
                                    val cp3y = scratchPoint.y

                                    segmentPath.cubicTo(cp1x, cp1y, cp2x, cp2y, cp3x, cp3y)
                                    // offsetPoint and normalPoint now mark the new end of the body
                                    // for the next batch.
                                    offsetPoint.set(cp3x, cp3y)

                                    computeOffsetPoint(prevPrev, firstPoint, true, scratchPoint)
                                    val cp4x = scratchPoint.x
                                    val cp4y = scratchPoint.y

                                    computeOffsetPoint(firstPoint, secondPoint, true, scratchPoint)
                                    val cp5x = scratchPoint.x
                                    val cp5y = scratchPoint.y

                                    computeOffsetPoint(secondPoint, p[first + 3], true, scratchPoint)
                                    val cp6x = scratchPoint.x
                                    val cp6y = scratchPoint.y

                                    normalPoint.set(cp6x, cp6y)
                                    segmentPath.lineTo(cp6x, cp6y)
                                    segmentPath.cubicTo(cp5x, cp5y, cp4x, cp4y, x2, y2)
                                    segmentPath.close()

                                    // Three points are consumed; the smoothed point and the newest
                                    // point stay pending.
                                    pendingCount -= 3
                                    // The tail runs from the new body end to the two offsets at
                                    // p[first+4] and back.
                                    UiUtils.moveTo(curvePath, offsetPoint)

                                    computeOffsetPoint(p[first + 3], p[first + 4], false, scratchPoint)
                                    UiUtils.lineTo(curvePath, scratchPoint)

                                    computeOffsetPoint(p[first + 3], p[first + 4], true, scratchPoint)
                                    UiUtils.lineTo(curvePath, scratchPoint)

                                    UiUtils.lineTo(curvePath, normalPoint)
                                    curvePath.close()
                                } else {
                                    // Fewer than five pending points: only the tail is redrawn.
                                    // getOrNull returns null for negative indexes, so short
                                    // strokes fall back to p[0]. With pendingCount 1, none of the
                                    // cases below match and only the round cap is added.
                                    val start = p[0]
                                    val prevPrev = p.getOrNull(p.lastIndex - 3) ?: start
                                    val prev = p.getOrNull(p.lastIndex - 2) ?: start
                                    val curr = p.getOrNull(p.lastIndex - 1) ?: start
                                    val next = p[p.lastIndex]

                                    // 2 pending points: line, 3: quad curve, 4: cubic curve
                                    when (pendingCount) {
                                        2 -> {
                                            // line
                                            curvePath.moveTo(x2, y2)

                                            // Two pending points: the tail starts on the x2 side,
                                            // reaches both offsets at next, and closes on the x1
                                            // side.
                                            computeOffsetPoint(curr, next, false, scratchPoint)
                                            UiUtils.lineTo(curvePath, scratchPoint)

                                            computeOffsetPoint(curr, next, true, scratchPoint)
                                            UiUtils.lineTo(curvePath, scratchPoint)

                                            curvePath.lineTo(x1, y1)
                                            curvePath.close()
                                        }
                                        3 -> {
                                            // quad
                                            curvePath.moveTo(x1, y1)

                                            // Three pending points: the quadratic controls are the
                                            // offsets at curr, one per side, and each side ends at
                                            // the matching offset at next.
                                            computeOffsetPoint(prev, curr, false, scratchPoint)
                                            val cp1x = scratchPoint.x
                                            val cp1y = scratchPoint.y

                                            computeOffsetPoint(curr, next, false, scratchPoint)
                                            curvePath.quadTo(cp1x, cp1y, scratchPoint.x, scratchPoint.y)

                                            computeOffsetPoint(prev, curr, true, scratchPoint)
                                            val cp2x = scratchPoint.x
                                            val cp2y = scratchPoint.y

                                            computeOffsetPoint(curr, next, true, scratchPoint)
                                            curvePath.lineTo(scratchPoint.x, scratchPoint.y)
                                            curvePath.quadTo(cp2x, cp2y, x2, y2)
                                            curvePath.close()
                                        }
                                        4 -> {
                                            // cubic
                                            curvePath.moveTo(x1, y1)

                                            // Four pending points: the cubic controls are the
                                            // offsets at prev and curr, each side ends at next,
                                            // and the return side uses its controls in reverse
                                            // order.
                                            computeOffsetPoint(prevPrev, prev, false, scratchPoint)
                                            val cp1x = scratchPoint.x
                                            val cp1y = scratchPoint.y

                                            computeOffsetPoint(prev, curr, false, scratchPoint)
                                            val cp2x = scratchPoint.x
                                            val cp2y = scratchPoint.y

                                            computeOffsetPoint(curr, next, false, scratchPoint)
                                            curvePath.cubicTo(cp1x, cp1y, cp2x, cp2y, scratchPoint.x, scratchPoint.y)

                                            computeOffsetPoint(prevPrev, prev, true, scratchPoint)
                                            val cp3x = scratchPoint.x
                                            val cp3y = scratchPoint.y

                                            computeOffsetPoint(prev, curr, true, scratchPoint)
                                            val cp4x = scratchPoint.x
                                            val cp4y = scratchPoint.y

                                            computeOffsetPoint(curr, next, true, scratchPoint)
                                            curvePath.lineTo(scratchPoint.x, scratchPoint.y)
                                            curvePath.cubicTo(cp4x, cp4y, cp3x, cp3y, x2, y2)
                                            curvePath.close()
                                        }
                                    }
                                }

                                // add rounded edge at the front
                                addRoundCap(curvePath)
                            }
                            else -> {
                                // In this technique strokes are open curves outlined with
                                // strokePaint. Sizes 0 and 3 add nothing, size 1 adds a cap, size
                                // 2 adds a line and a cap, and from 4 points on a cubic is drawn.
                                // curvePath is not reset in this branch.
                                when (p.size) {
                                    0, 3 -> {
                                        // nothing to draw yet
                                    }
                                    1 -> {
                                        addRoundCap(curvePath)
                                    }
                                    2 -> {
                                        // straight line
                                        UiUtils.moveTo(curvePath, p[p.lastIndex - 1])
                                        UiUtils.lineTo(curvePath, p[p.lastIndex])
                                        addRoundCap(curvePath)
                                    }
                                    // cubic through the middle pending points
                                    else -> {
                                        // Example: with 4 points and pendingCount 4, first is 0.
                                        // After the decrement pendingCount is 3, so at 5 points
                                        // first is 1. The four points used are therefore always
                                        // the last four.
                                        val first = p.size - pendingCount
                                        val a0 = p[first]
                                        val a1 = p[first + 1]
                                        val a2 = p[first + 2]
                                        val a3 = p[first + 3]

                                        pendingCount--

                                        val delta01 = PointF(a1.x, a1.y)
                                        delta01.offset(-a0.x, -a0.y)
                                        val part01 = AppUtils.scalePoint(delta01, 0.19500001f)
                                        val delta12 = PointF(a2.x, a2.y)
                                        delta12.offset(-a1.x, -a1.y)
                                        val part12 = AppUtils.scalePoint(delta12, 0.24499999f)
                                        val tangent1 = PointF(part01.x, part01.y)
                                        tangent1.offset(part12.x, part12.y)
                                        val control1 = PointF(a1.x, a1.y)
                                        control1.offset(tangent1.x, tangent1.y)

                                        val delta12Back = PointF(a2.x, a2.y)
                                        delta12Back.offset(-a1.x, -a1.y)
                                        val part12Back = AppUtils.scalePoint(delta12Back, 0.45499998f)
                                        val delta23 = PointF(a3.x, a3.y)
                                        delta23.offset(-a2.x, -a2.y)
                                        val part23 = AppUtils.scalePoint(delta23, 0.105000004f)
                                        val tangent2 = PointF(part12Back.x, part12Back.y)
                                        tangent2.offset(part23.x, part23.y)
                                        val control2 = PointF(a2.x, a2.y)
                                        control2.offset(-tangent2.x, -tangent2.y)

                                        // The committed piece is an open curve from a1 to a2, the
                                        // middle two of the four points.
                                        UiUtils.moveTo(segmentPath, a1)
                                        segmentPath.cubicTo(control1.x, control1.y, control2.x, control2.y, a2.x, a2.y)
                                    }
                                }
                            }
                        }
                    } // tool is SizedParcelable
                    null -> {
                        // nothing
                    }
                } // config.tool

                // Only a non-empty piece is appended, so filtered or preview-only points leave
                // strokePath unchanged.
                if (!segmentPath.isEmpty)
                    strokePath.addPath(segmentPath)
            } // pre-filter
        } // drawing state
    }

    fun startStroke() {
        // Kotlin's check throws IllegalStateException when no base state exists.
        check(stateStack.isNotEmpty())

        if(drawing) {
            // A stroke still in progress is finished first, which pushes its own state before the
            // new stroke starts.
            finishStroke()
        }

        tool = defaultTool
        activeTechnique = technique

        segmentPath.reset()

        drawing = true

        listeners.forEach { l -> l.onStrokeStarted(this) }
    }
    /**
     * Appends the tail and the end cap, then builds exactly one NoteLayer and pushes it, unless
     * the stroke is empty and the colour is unchanged.
     */
    fun finishStroke() {
        if(!drawing)
            return
        val tool = tool // local ref
        segmentPath.reset()

        if(points.isNotEmpty()) {
            // The tail is added first, then the end cap.
            segmentPath.addPath(curvePath)
            val end = points.last()
            if (tool is SizedParcelable) {
                val thr: Float
                // Single point: a zero-length move and line plus a circle of diameter 1.5 ×
                // brushSize / scale. For example, brushSize 2.5 at scale 1 gives a diameter of
                // 3.75.
                if(points.size == 1) {
                    // only one, fill the stroke
                    UiUtils.moveTo(segmentPath, end)
                    UiUtils.lineTo(segmentPath, end)
                    thr = brushSize * 1.5f / scale
                } else {
                    // The two offsets at end lie half a width apart on each side, so their
                    // distance equals the width of the last segment and the cap matches the edge.
                    val prev = points[points.size - 2]
                    computeOffsetPoint(prev, end, false, scratchPoint)
                    val p0x = scratchPoint.x
                    val p0y = scratchPoint.y
                    computeOffsetPoint(prev, end, true, scratchPoint)
                    thr = hypot((scratchPoint.x - p0x).toDouble(), (scratchPoint.y - p0y).toDouble()).toFloat()
                }

                segmentPath.addCircle(end.x, end.y, thr / 2, Path.Direction.CCW)
            }
        }
        if(!segmentPath.isEmpty)
            strokePath.addPath(segmentPath)

        // state to push on the stack
        val change: NoteLayer = if(strokePath.isEmpty) {
            // An empty stroke with an unchanged colour leaves nothing to record. Otherwise a state
            // differing only in noteColor is pushed, which makes a colour pick an undoable step.
            if(activeIndex == currentState.noteColor) {
                // same index selected, ignoring
                cancelStroke()
                return
            }
            // empty stroke, only the index changes
            currentState.copy(
                noteColor = activeIndex,
                eraseLayer = currentState.eraseLayer,
                drawLayer = currentState.drawLayer,
            )
        } else when(tool) {
            is SizedParcelable -> {
                // Passing Paint copies keeps later changes to the shared paints out of layers
                // already pushed.
                currentState.copy(
                    noteColor = activeIndex,
                    eraseLayer = currentState.eraseLayer,
                    drawLayer = ContactIntentFactory.withStroke(currentState.drawLayer, strokePath, tool,
                        Paint(outlinePaint),
                        Paint(strokePaint)
                    ),
                )
            }

            is NoColorNoteColor -> {
                // NoColorNoteColor writes the same path into both the erase layer and the draw
                // layer.
                currentState.copy(
                    noteColor = activeIndex,
                    eraseLayer = ContactIntentFactory.withFill(currentState.eraseLayer, strokePath, tool, Paint(fillPaint)),
                    drawLayer = ContactIntentFactory.withFill(currentState.drawLayer, strokePath, tool, Paint(eraserPaint)),
                )
            }

            else -> {
                // The error is only reported; a state is still pushed with the chosen colour and
                // both layers unchanged.
                ErrorReporter.report(IllegalStateException("Path is not empty but current tool is null"))
                currentState.copy(
                    noteColor = activeIndex,
                    eraseLayer = currentState.eraseLayer,
                    drawLayer = currentState.drawLayer,
                )
            }
        }

        // pushState also clears the stroke buffers and sets drawing to false.
        pushState(change)
    }

    /**
     * Starts a stroke and pushes a state rotated back by a quarter turn, snapped to quarter turns.
     */
    fun rotateStroke() {
        // startStroke finishes any stroke in progress and announces a new one. The push that
        // follows ends it at once, so listeners receive onStrokeStarted, then the state callbacks,
        // then onRotated.
        startStroke()
        pushState(
            currentState.copy(
                rotation = AppUtils.roundToStep((currentState.rotation + -HALF_PI), HALF_PI),
            )
        )
        listeners.forEach { l ->
            l.onRotated(this)
        }
    }

    /**
     * Shows [textLayer] on the current state: replaces the top state in place when possible,
     * otherwise starts a stroke and pushes a new state.
     */
    fun setPageState(textLayer: NoteTextSnapshot?) {
        // An unchanged text layer pushes nothing and notifies no one.
        if(currentState.textLayer == textLayer) {
            return
        }

        // The in-place path leaves redoStack and the stroke buffers untouched and sends only
        // onStateChanged, without onStatePushed. The text change therefore becomes part of the
        // current undo step.
        if(NoteTextUtils.canReplace(currentState.textLayer, textLayer)) {
            // replace the top state in place
            val newTop = NoteLayer(
                sizeClass = currentState.sizeClass,
                contentSizeClass = currentState.contentSizeClass,
                noteColor = currentState.noteColor,
                eraseLayer = currentState.eraseLayer,
                drawLayer = currentState.drawLayer,
                contentScaleMode = currentState.contentScaleMode,
                textLayer = textLayer,
                baseClip = currentState.baseClip,
                baseScaleX = currentState.baseScaleX,
                baseScaleY = currentState.baseScaleY,
                rotation = currentState.rotation,
            )
            // Index 0 is the top, because push adds at the front.
            stateStack[0] = newTop
            for(l in listeners) {
                l.onStateChanged(this, newTop)
            }
            return
        }

        // Otherwise the change becomes a new undoable state.
        startStroke()
        pushState(
            currentState.copy(
                textLayer = textLayer,
            ),
        )
    }

    /**
     * Pushes [change] as the new current state and clears the stroke in progress.
     */
    fun pushState(change: NoteLayer) {
        // A new push discards everything that could have been redone.
        stateStack.push(change)
        redoStack.clear()

        strokePath.reset()
        curvePath.reset()
        points.clear()
        drawing = false
        pendingCount = 0

        // Each listener receives onStateChanged and then onStatePushed.
        for(l in listeners) {
            l.onStateChanged(this, change)
            l.onStatePushed(this, change)
        }
    }
    // endregion main fns

    // region utils
    /** The first state is the note as it was opened, so there is something to undo after it. */
    fun canUndo(): Boolean = stateStack.size > 1

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    /** Takes back the newest state (a stroke in progress is dropped first). */
    fun undo() {
        // An unfinished stroke is dropped first, so undo always acts on pushed states only.
        cancelStroke()
        if (!canUndo()) return
        // The top state moves onto redoStack; listeners get onStateChanged but not onStatePushed.
        redoStack.push(stateStack.pop())
        setActiveIndex(currentState.noteColor)
        for (l in listeners) {
            l.onStateChanged(this, currentState)
        }
    }

    /** Brings back the state that [undo] took back last. */
    fun redo() {
        cancelStroke()
        if (!canRedo()) return
        stateStack.push(redoStack.pop())
        setActiveIndex(currentState.noteColor)
        for (l in listeners) {
            l.onStateChanged(this, currentState)
        }
    }

    /**
     * Listeners are notified only on a real change.
     */
    fun setActiveIndex(index: Int) {
        if(activeIndex != index) {
            activeIndex = index
            listeners.forEach { l -> l.onActiveIndexChanged(this) }
        }
    }

    /**
     * Every state is checked, the base state included.
     */
    fun hasEditedState(): Boolean =
        stateStack.any { it.drawLayer.hasContent() }

    /**
     * Offsets point sideways by half the width of the prevPoint-to-point segment; isNegative picks
     * the side. computeStrokeWidth maps speed / 4000, clamped to 0..1, onto 0..brushSize·3/scale.
     * For example, speed 2000 with brushSize 2.5 and scale 1 gives 3.75, so the offset is ±1.875.
     */
    fun computeOffsetPoint(prevPoint: TouchPoint, point: TouchPoint, isNegative: Boolean, outPoint: PointF) {
        offsetPerpendicular(prevPoint, point,
            Math.copySign(computeStrokeWidth(prevPoint, point), if(isNegative) -1f else 1f) / 2,
            outPoint
        )
    }

    /** Adds a round cap at the last point, sized by the speed of the last segment. */
    fun addRoundCap(path: Path) {
        // Throws NoSuchElementException when points is empty. With a single point, prev falls back
        // to last; equal timestamps then give speed 0 and a cap of radius 0.
        val last = points.last()
        val prev = points.getOrNull(points.lastIndex - 1)
        UiUtils.addCircle(path, last, computeStrokeWidth(prev ?: last, last) / 2)
    }

    /**
     * Taken from the top state's draw layer, or SIZE_3X3 when the stack is empty or that layer has
     * no size class.
     */
    val sizeClass: SizeClass get() = stateStack.peek()?.drawLayer?.sizeClass ?: SizeClass.SIZE_3X3
    val pageWidth: Float get() = sizeClass.size.width
    val pageHeight: Float get() = sizeClass.size.height

    /**
     * Searches newest first and throws NoSuchElementException if no state matches.
     */
    fun findMatchingState(): NoteLayer = stateStack.first { it.sizeClass == it.contentSizeClass }
    val lastState: NoteLayer get() = stateStack.last()
    val currentState: NoteLayer get() = stateStack.first()
    // endregion utils

    //region stroke width utils
    // faster segments give wider strokes, up to three times the brush size
    fun computeStrokeWidth(prevPoint: TouchPoint, point: TouchPoint): Float =
        lerp(0f, brushSize * 3f / scale, (computeSpeed(prevPoint, point) / 4000f).coerceIn(0f, 1f))

    // width for the eraser, from the average speed over the last few segments
    fun computeSpeedWidth(): Float {
        // Covers the five segments ending at the newest point. Indexes below 0 clamp to 0, so
        // short strokes contribute zero-speed segments from points[0] to itself.
        var count = 1
        var speedSum = 0f
        for (index in points.lastIndex - 5 until points.lastIndex) {
            val from = points[index.coerceAtLeast(0)]
            val to = points[(index + 1).coerceAtLeast(0)]
            speedSum += computeSpeed(from, to)
            count++
        }
        // The factor is 1 once the clamped MathUtils.inverseLerp value is 0, and 3 once it is 1.
        val factor = lerp(1f, 3f, MathUtils.inverseLerp(1000f, 3000f, speedSum / count).coerceIn(0f, 1f))
        return strokeWidth / scale * factor
    }

    fun computeSpeed(prevPoint: TouchPoint, point: TouchPoint): Float {
        val x0 = prevPoint.x
        val y0 = prevPoint.y
        val tick0 = prevPoint.time

        val x1 = point.x
        val y1 = point.y
        val tick1 = point.time

        // Equal timestamps return 0, avoiding a division by zero; the width from that segment is
        // then 0.
        if (tick0 == tick1) {
            return 0f
        }

        val distance = hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat()
        // Example: 10 units covered in 5 time units at scale 1 gives 10 × 1000 / 5 = 2000.
        return distance * 1000f / abs(tick1 - tick0) * scale
    }
    //endregion stroke width utils

    fun addListener(listener: DrawingHost) {
        // addIfAbsent returns false for a listener already attached, so it gets no second
        // onAttached.
        if(listeners.addIfAbsent(listener)) {
            // initialize the state right away
            if(stateStack.isNotEmpty()) {
                // A new listener receives the current state, the top of the stack.
                listener.onAttached(this, currentState)
            }
        }
    }

    fun resetState() {
        if(drawing) {
            finishStroke()
        }

        // For a quarter-turned state the new base uses the transposed size class; the selected
        // colour index is kept.
        val resetState = NoteLayer(
            if (currentState.isQuarterTurn) sizeClass.transposed() else sizeClass,
            noteColor = activeIndex,
        )

        // The typeface is read before the stacks are cleared, since currentState is gone
        // afterwards.
        val typeface = currentState.textLayer?.typeface

        // Only the new base remains, so canUndo and canRedo both become false.
        stateStack.clear()
        redoStack.clear()
        stateStack.push(resetState)
        if (typeface != null) {
            lastTypeface = typeface
        }
        // Each listener receives onStateChanged and then onReset.
        for (l in listeners) {
            l.onStateChanged(this, currentState)
            l.onReset(this)
        }
    }

    companion object {
        /**
         * Step used by rotateStroke both to subtract and to snap the rotation.
         */
        private const val HALF_PI = 1.5707964f

        /**
         * Writes into [out] the point at [distance] from [to], perpendicular to the segment
         * from [from] to [to].
         */
        @JvmStatic
        fun offsetPerpendicular(from: TouchPoint, to: TouchPoint, distance: Float, out: PointF) {
            val x0 = from.x
            val y0 = from.y
            val x1 = to.x
            val y1 = to.y
            // A distance of 0 returns to itself.
            if (distance == 0f) {
                out.set(x1, y1)
                return
            }
            // The vector from from to to is rotated to (−dy, dx) and passed through
            // AppUtils.clampPoint with 1/length and then with distance, then moved onto to. The
            // sign of distance picks the side.
            out.set(x1, y1)
            out.offset(-x0, -y0)
            val dx = out.x
            out.set(-out.y, dx)
            AppUtils.clampPoint(out, 1f / out.length())
            AppUtils.clampPoint(out, distance)
            out.offset(x1, y1)
        }
    }
}
