/*
 * A PointF that also carries a timestamp. Parcelling writes the coordinates through PointF and
 * then the time as a long, and readFromParcel must read them in that same order. Because equality
 * ignores time, hash-based collections treat points at the same spot as a single point.
 */
package com.quaranix.postit.feature.noteeditor.drawing

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.parcel2.ParcelCreator

class TouchPoint(
    x: Float,
    y: Float,
    var time: Long,
) : PointF(x, y) {

    /**
     * Equality comes from PointF coordinates plus the type check; time is not compared, and
     * hashCode leaves it out as well.
     */
    override fun equals(other: Any?): Boolean {
        return other is TouchPoint && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        time = parcel.readLong()
    }

    override fun toString(): String {
        return "TouchPoint($x, $y, time = $time)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeLong(time)
    }

    companion object {
        @Keep
        @JvmField
        val CREATOR: Parcelable.Creator<TouchPoint> = ParcelCreator(2)
    }
}
