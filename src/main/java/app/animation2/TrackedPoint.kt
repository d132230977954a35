/*
 * Follows a single touch pointer through MotionEvents and keeps its current position in the
 * inherited x and y. handleTouchEvent adopts the first pointer that goes down, updates position
 * and previousPoint on moves, and releases the pointer on up, on cancel or when that pointer
 * itself lifts. downPoint records where the gesture started; snapshotDown can re-base it and
 * stepTowards can ease it. All of this state, including the pointer id, is written to and restored
 * from a Parcel.
 */
package app.animation2

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import app.shape.MathUtils.Companion.coerceIn
import kotlin.math.abs
import appsupport.MathUtils.distanceX
import appsupport.MathUtils.distanceY
import appsupport.MathUtils.distance
import timber.log.Timber

class TrackedPoint:PointF()
{
    /**
     * INVALID_POINTER_ID means no pointer is tracked; while a pointer is held, every other pointer
     * is ignored.
     */
    @JvmField
    var activePointerId = MotionEvent.INVALID_POINTER_ID

    @JvmField
    val downPoint = PointF(0f, 0f)

    /**
     * Holds the position from before the latest move; at down it equals the touch point.
     */
    @JvmField
    val previousPoint = PointF(0f, 0f)

    fun hasActivePointer(): Boolean = activePointerId != MotionEvent.INVALID_POINTER_ID

    fun snapshotDown()
    {
        downPoint.x = x
        downPoint.y = y
    }

    /**
     * Moves downPoint towards the current point by at most maxStep along the line between them; if the
     * two coincide the division by zero distance gives NaN steps.
     */
    fun stepTowards(maxStep:Float)
    {
        // Each axis limit is maxStep scaled by that axis's share of the distance: a 3 by 4 gap
        // with maxStep 1 gives a distance of 5 and limits of 0.6 and 0.8.
        val stepX = abs(distanceX(downPoint, this)/distance(downPoint, this)) * maxStep
        val stepY = abs(distanceY(downPoint, this)/distance(downPoint, this)) * maxStep

        downPoint.x = coerceIn(distanceX(downPoint, this), -stepX, stepX) + downPoint.x
        downPoint.y = coerceIn(distanceY(downPoint, this), -stepY, stepY) + downPoint.y
    }

    fun handleTouchEvent(ev:MotionEvent):Boolean
    {
        return when(ev.actionMasked)
        {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN ->
            {
                // For ACTION_DOWN the pointer is always at index 0; for a secondary pointer,
                // actionIndex locates it.
                val valid = ev.actionMasked == MotionEvent.ACTION_DOWN
                val pointerIndex = if(valid) 0
                else ev.actionIndex

                val pointerId = ev.getPointerId(pointerIndex)

                // First pointer active, ignoring other pointers
                if(activePointerId != MotionEvent.INVALID_POINTER_ID && pointerId != activePointerId)
                {
                    false
                }
                else
                {
                    // Adopting the pointer, even the same id again, resets downPoint and
                    // previousPoint to the touch position.
                    activePointerId = pointerId
                    x = ev.getX(pointerIndex)
                    y = ev.getY(pointerIndex)
                    downPoint.set(this)
                    previousPoint.set(this)
                    true
                }
            }

            MotionEvent.ACTION_MOVE ->
            {
                if(!hasActivePointer())
                {
                    false
                }
                else
                {
                    val pointerIndex = ev.findPointerIndex(activePointerId)
                    // If the tracked pointer no longer appears in the event, tracking is dropped
                    // instead of reading from a wrong index.
                    if(pointerIndex == MotionEvent.INVALID_POINTER_ID)
                    {
                        Timber.d("Failed to find pointer with ID $activePointerId")
                        activePointerId = MotionEvent.INVALID_POINTER_ID
                        false
                    }
                    else
                    {
                        // previousPoint has to be saved before x and y are overwritten.
                        previousPoint.set(this)
                        x = ev.getX(pointerIndex)
                        y = ev.getY(pointerIndex)
                        true
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
            {
                // Returns true only if a pointer was being tracked when the gesture ended.
                val active = hasActivePointer()
                activePointerId = MotionEvent.INVALID_POINTER_ID
                active
            }

            MotionEvent.ACTION_POINTER_UP ->
            {
                if(!hasActivePointer())
                {
                    false
                }
                else
                {
                    val pointerIndex = ev.findPointerIndex(activePointerId)
                    if(pointerIndex == MotionEvent.INVALID_POINTER_ID)
                    {
                        Timber.d("Failed to find pointer with ID $activePointerId")
                        activePointerId = MotionEvent.INVALID_POINTER_ID
                        false
                    }
                    else if(ev.actionIndex != pointerIndex)
                    {
                        // A different pointer lifted, so the tracked one stays active.
                        false
                    }
                    else
                    {
                        activePointerId = MotionEvent.INVALID_POINTER_ID
                        true
                    }
                }
            }
            else -> false
        }
    }

    override fun readFromParcel(parcel:Parcel)
    {
        super.readFromParcel(parcel)
        // Fields are read in the same order writeToParcel writes them, after the inherited x and
        // y.
        activePointerId = parcel.readInt()

        downPoint.set(parcel.readParcelable<PointF>(javaClass.classLoader)!!)

        previousPoint.set(parcel.readParcelable<PointF>(javaClass.classLoader)!!)
    }

    override fun writeToParcel(out:Parcel, flags:Int)
    {
        super.writeToParcel(out, flags)
        out.writeInt(activePointerId)
        out.writeParcelable(downPoint, flags)
        out.writeParcelable(previousPoint, flags)
    }

    companion object
    {
        @JvmField
        val CREATOR:Parcelable.Creator<TrackedPoint> = TrackedPointCreator()
    }
}
