/*
 * Makes the crop fields inherited from BoardSelectionListener parcelable by writing them in a
 * fixed order, and exposes a shared creator built with type 0.
 */
package app.callbacks

import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class CropResult(
    uri: Uri?,
    originalUri: Uri?,
    serializable: Exception?,
    floatArray: FloatArray,
    rect: Rect?,
    wholeImageRect: Rect?,
    rotateDegrees: Int,
    sampleSize: Int,
) : BoardSelectionListener(
    uri,
    originalUri,
    serializable,
    floatArray,
    rect,
    wholeImageRect,
    rotateDegrees,
    sampleSize,
), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is uri, original uri, error, crop points, crop rect, whole-image rect, rotation,
     * then sample size, and any reader must consume that same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeParcelable(uri, flags)
            writeParcelable(originalUri, flags)
            writeSerializable(error)
            writeFloatArray(cropPoints)
            writeParcelable(cropRect, flags)
            writeParcelable(wholeImageRect, flags)
            writeInt(rotation)
            writeInt(sampleSize)
        }
    }

    companion object {
        /**
         * Type 0 is not listed in ParcelableCreators, so it falls to that class's default branch.
         */
        @JvmField
        val CREATOR = ParcelableCreators(0)
    }
}
