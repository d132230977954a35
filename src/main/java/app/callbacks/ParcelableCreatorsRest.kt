// Branches of the ParcelableCreators hub that build library classes under obfuscated names
// (canhub cropper options, fragment and activity-result states, RecyclerView and date-picker saved
// states, CropResult = the cropper's own CropImage.ActivityResult) or records no file holds; the
// app's own types (product, demo states, export arguments) are in ParcelableCreators. Move each branch back once what it builds compiles.
package app.callbacks

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.fragment.app.b1
import androidx.fragment.app.g1_2
import androidx.fragment.app.v0_2
import androidx.recyclerview.widget.i0_2
import androidx.recyclerview.widget.p1
import androidx.recyclerview.widget.q1_2
import androidx.versionedparcelable.ParcelImpl
import app.capture2.DemoAnimationState
import app.capture2.DemoNavigationIds
import app.parcel.ParcelRecord
import app.product.Banner
import app.product.Colors
import app.product.Product
import app.product.Retailer
import app.product.RetailerLogo
import boards.ExportArguments
import okhttp3.HttpUrl.Companion.toHttpUrl
import records.EntryRecord
import records.ItemRecord
import records.StateRecord
import records.TextRecord
import state.SavedValueState
import util.DimensionResolver

/**
 * Builds one kind of object per type number. Types not listed are handed to
 * ParcelableCreators(type) in both methods, so a number handled here must appear in both newArray
 * and createFromParcel, or its arrays and its objects come from different creators.
 */
class ParcelableCreatorsRest(val type: Int) : Parcelable.Creator<Any> {

    /**
     * Returns a null-filled array of the class that createFromParcel builds for the same type; for
     * example, type 24 gives an Array<TextRecord?> of the requested size.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (type) {
            1 -> kotlin.arrayOfNulls<CoroutineScope>(size)
            2 -> kotlin.arrayOfNulls<SavedValueState>(size)
            3 -> kotlin.arrayOfNulls<androidx.activity.result.a_2>(size)
            4 -> kotlin.arrayOfNulls<androidx.activity.result.i_2>(size)
            5 -> kotlin.arrayOfNulls<androidx.fragment.app.b_2>(size)
            6 -> kotlin.arrayOfNulls<androidx.fragment.app.c_2>(size)
            7 -> kotlin.arrayOfNulls<v0_2>(size)
            8 -> kotlin.arrayOfNulls<b1>(size)
            9 -> kotlin.arrayOfNulls<g1_2>(size)
            10 -> kotlin.arrayOfNulls<i0_2>(size)
            11 -> kotlin.arrayOfNulls<p1>(size)
            12 -> kotlin.arrayOfNulls<q1_2>(size)
            20 -> kotlin.arrayOfNulls<com.google.android.material.datepicker.b_2>(size)
            21 -> kotlin.arrayOfNulls<com.google.android.material.datepicker.c_2>(size)
            22 -> kotlin.arrayOfNulls<com.google.android.material.datepicker.l_2>(size)
            23 -> kotlin.arrayOfNulls<EntryRecord>(size)
            24 -> kotlin.arrayOfNulls<TextRecord>(size)
            25 -> kotlin.arrayOfNulls<StateRecord>(size)
            26 -> kotlin.arrayOfNulls<ItemRecord>(size)
            27 -> kotlin.arrayOfNulls<androidx.versionedparcelable.ParcelImpl>(size)
            // Type 0 comes last in the list, but the order does not matter because each branch
            // matches a distinct constant.
            0 -> kotlin.arrayOfNulls<CropResult>(size)
            else -> ParcelableCreators(type).newArray(size)
        }
    }

    /**
     * Each branch reads its fields in exactly the order they were written. Reading one value too
     * many or too few shifts every later read and corrupts the rest of the object.
     */
    override fun createFromParcel(parcel: Parcel): Any? {

        return when (type) {
            1 -> {
                // Booleans arrive as ints, and any nonzero value is true. Enum values arrive as
                // names mapped to 1-based ints, so "OVAL" becomes 2. A null name throws
                // NullPointerException and an unknown name throws IllegalArgumentException. A
                // nullable int is written as a presence int followed by its value: 0 means null
                // and no value is read. CompressFormat.valueOf needs a non-null name.
                CoroutineScope(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    DimensionResolver.fromName(parcel.readString()),
                    when (val name = parcel.readString() ?: throw NullPointerException("Name is null")) {
                        "RECTANGLE" -> 1
                        "OVAL" -> 2
                        else -> throw IllegalArgumentException(
                            "No enum constant com.canhub.cropper.CropImageView.CropCornerShape.$name"
                        )
                    },
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    when (val name = parcel.readString() ?: throw NullPointerException("Name is null")) {
                        "OFF" -> 1
                        "ON_TOUCH" -> 2
                        "ON" -> 3
                        else -> throw IllegalArgumentException(
                            "No enum constant com.canhub.cropper.CropImageView.Guidelines.$name"
                        )
                    },
                    when (val name = parcel.readString() ?: throw NullPointerException("Name is null")) {
                        "FIT_CENTER" -> 1
                        "CENTER" -> 2
                        "CENTER_CROP" -> 3
                        "CENTER_INSIDE" -> 4
                        else -> throw IllegalArgumentException(
                            "No enum constant com.canhub.cropper.CropImageView.ScaleType.$name"
                        )
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readParcelable<Uri>(CoroutineScope::class.java.classLoader),
                    Bitmap.CompressFormat.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    when (val name = parcel.readString() ?: throw NullPointerException("Name is null")) {
                        "NONE" -> 1
                        "SAMPLING" -> 2
                        "RESIZE_INSIDE" -> 3
                        "RESIZE_FIT" -> 4
                        "RESIZE_EXACT" -> 5
                        else -> throw IllegalArgumentException(
                            "No enum constant com.canhub.cropper.CropImageView.RequestSizeOptions.$name"
                        )
                    },
                    parcel.readInt() != 0,
                    parcel.readParcelable<Rect>(CoroutineScope::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                )
            }
            // The constructor reads its own part of the parcel first, and only then is value read
            // through readValue as a nullable Int.
            2 -> SavedValueState(parcel).apply {
                value = parcel.readValue(SavedValueState::class.java.classLoader) as Int?
            }
            5 -> androidx.fragment.app.b_2(parcel)
            6 -> androidx.fragment.app.c_2(parcel)
            3 -> androidx.activity.result.a_2(parcel)
            // Fills o from a string and then p from an int.
            7 -> v0_2().apply {
                o = parcel.readString()
                p = parcel.readInt()
            }
            // The IntentSender must be present (the !! throws if it is null), while the Intent may
            // be null; two ints follow.
            4 -> androidx.activity.result.i_2(
                parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                parcel.readParcelable(Intent::class.java.classLoader),
                parcel.readInt(),
                parcel.readInt()
            )
            9 -> g1_2(parcel)
            // Nested elements are read in place through their classes' CREATOR, so their bytes
            // must sit in this order between the surrounding fields.
            8 -> b1().apply {
                o = parcel.createStringArrayList()
                p = parcel.createStringArrayList()
                q = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR)
                r = parcel.readInt()
                s = parcel.readString()
                t = parcel.createStringArrayList()
                u = parcel.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
                v = parcel.createTypedArrayList(v0_2.CREATOR)
            }
            // Here a boolean is true only when the int equals 1, so a stored 2 reads as false,
            // unlike the nonzero test in type 1.
            10 -> i0_2().apply {
                o = parcel.readInt()
                p = parcel.readInt()
                q = parcel.readInt() == 1
            }
            11 -> p1().apply {
                o = parcel.readInt()
                p = parcel.readInt()
                r = parcel.readInt() == 1
                // A length precedes the ints. A count of 0 or less reads no elements and leaves q
                // unset, while a count of 3 is followed by exactly three ints.
                val readInt = parcel.readInt()
                if (readInt > 0) {
                    q = IntArray(readInt)
                    parcel.readIntArray(q)
                }
            }
            12 -> q1_2().apply {
                o = parcel.readInt()
                p = parcel.readInt()

                // q serves as the element count for r, and s below does the same for t; each array
                // is read only when its count is positive.
                q = parcel.readInt()
                if (q > 0) {
                    r = IntArray(q)
                    parcel.readIntArray(r)
                }

                s = parcel.readInt()
                if (s > 0) {
                    t = IntArray(s)
                    parcel.readIntArray(t)
                }

                v = parcel.readInt() == 1
                w = parcel.readInt() == 1
                x = parcel.readInt() == 1

                // The list is read last with p1's class loader, after the three int-coded
                // booleans.
                u = parcel.readArrayList(p1::class.java.classLoader) as List<p1>?
            }
            // Type 21 carries a single long.
            21 -> com.google.android.material.datepicker.c_2(parcel.readLong())
            // Reads four parcelables in the order first, second, third, fourth. The constructor
            // takes them as first, second, fourth, third, followed by a trailing int.
            20 -> {
                val first = parcel.readParcelable<com.google.android.material.datepicker.l_2>(
                    com.google.android.material.datepicker.l_2::class.java.classLoader
                )
                val second = parcel.readParcelable<com.google.android.material.datepicker.l_2>(
                    com.google.android.material.datepicker.l_2::class.java.classLoader
                )
                val third = parcel.readParcelable<com.google.android.material.datepicker.l_2>(
                    com.google.android.material.datepicker.l_2::class.java.classLoader
                )
                val fourth = parcel.readParcelable<com.google.android.material.datepicker.c_2>(
                    com.google.android.material.datepicker.c_2::class.java.classLoader
                )
                com.google.android.material.datepicker.b_2(
                    first,
                    second,
                    fourth,
                    third,
                    parcel.readInt()
                )
            }
            // Built through l_2.b from two ints read in order.
            22 -> com.google.android.material.datepicker.l_2.b(parcel.readInt(), parcel.readInt())
            23 -> EntryRecord(parcel)
            // Reads three ints and four strings; the last three constructor arguments are fixed as
            // null, null and false and are not read from the parcel.
            24 -> TextRecord(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                null,
                null,
                false
            )
            25 -> StateRecord(parcel)
            26 -> ItemRecord(parcel)
            27 -> ParcelImpl(parcel)
            // Reads two Uris that may be null, a serialized value cast to Exception? that may be
            // null, a float array that must be present, two Rects, and two ints.
            0 -> CropResult(
                parcel.readParcelable(Uri::class.java.classLoader),
                parcel.readParcelable(Uri::class.java.classLoader),
                parcel.readSerializable() as Exception?,
                parcel.createFloatArray()!!,
                parcel.readParcelable(Rect::class.java.classLoader),
                parcel.readParcelable(Rect::class.java.classLoader),
                parcel.readInt(),
                parcel.readInt()
            )
            else -> ParcelableCreators(type).createFromParcel(parcel)
        }
    }
}
