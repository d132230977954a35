/*
 * A PointF that also carries a time value, which is parceled after the coordinates; equality and
 * hashing defer to PointF and leave time out, so points at the same place but different times
 * compare equal.
 */
package com.quaranix.postit.feature.noteeditor

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

class TouchPoint(x: Float, y: Float, var time: Long) : PointF(x, y) {
  constructor(parcel: Parcel) : this(0f, 0f, 0L) {
    readFromParcel(parcel)
  }

  /**
   * Equality ignores time, and so does hashCode, so two points that are equal always hash the
   * same.
   */
  override fun equals(other: Any?): Boolean {
    return other is TouchPoint && super.equals(other)
  }

  override fun hashCode(): Int {
    return super.hashCode()
  }

  override fun toString(): String {
    return "TouchPoint($x, $y, time = $time)"
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    super.writeToParcel(out, flags)
    out.writeLong(time)
  }

  /**
   * Reads in the same order writeToParcel writes: PointF's coordinates first, then the time long;
   * changing either order would corrupt the restored values.
   */
  override fun readFromParcel(parcel: Parcel) {
    super.readFromParcel(parcel)
    time = parcel.readLong()
  }

  companion object {
    @Keep
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<TouchPoint> = object : Parcelable.Creator<TouchPoint> {
      override fun createFromParcel(source: Parcel): TouchPoint {
        return TouchPoint(source)
      }

      override fun newArray(size: Int): Array<TouchPoint?> {
        return arrayOfNulls(size)
      }
    }
  }
}
