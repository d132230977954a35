package com.quaranix.postit.capture

import android.os.Parcel
import android.os.Parcelable
import app.geo.Quadrilateral
import app.parcel3.ParcelCreator

/** Wraps a Native handle to a suggested note instance.  */
class SuggestedNote
/**
 * Uses a native handle to initialize a Suggested note.
 * @param nativePtr The native handle address
 */(nativePtr: Long) : NativeHandle(nativePtr), Parcelable {
  // Corners are read once, at construction, so later native changes are not reflected. Indices 0
  // to 3 map to top-left, top-right, bottom-right and bottom-left.
  val corners =
    Quadrilateral(
      getCornerX(nativePtr, 0),
      getCornerY(nativePtr, 0),
      getCornerX(nativePtr, 1),
      getCornerY(nativePtr, 1),
      getCornerX(nativePtr, 2),
      getCornerY(nativePtr, 2),
      getCornerX(nativePtr, 3),
      getCornerY(nativePtr, 3)
    )

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Only the JSON text goes into the parcel. createFromJson turns such a string back into a
    // native pointer.
    dest.writeString(toJsonString(nativePtr))
  }

  external override fun nativeDealloc(nativePointer: Long)

  companion object {
    @JvmStatic
    private external fun getConfidence(nativePtr: Long): Float

    @JvmStatic
    private external fun getCornerX(nativePtr: Long, index: Int): Float

    @JvmStatic
    private external fun getCornerY(nativePtr: Long, index: Int): Float

    @JvmStatic
    private external fun nativeInit(json: String): Long

    @JvmStatic
    private external fun toJsonString(nativePtr: Long): String

    @Suppress("UNCHECKED_CAST")
    @JvmField
    val CREATOR: Parcelable.Creator<SuggestedNote> =
      ParcelCreator(11) as Parcelable.Creator<SuggestedNote>

    /**
     * Converts a json string into a Native note
     * @param json The json string
     * @return nativePtr Reference
     */
    fun createFromJson(json: String): Long {
      return nativeInit(json)
    }
  }

  init {
    getConfidence(nativePtr)
  }
}
