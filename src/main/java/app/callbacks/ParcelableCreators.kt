/*
 * Recreates several parcelable types from a Parcel, with one creator instance per type code.
 * newArray and createFromParcel switch on the same code, and any unlisted code yields a
 * ParcelRecord. Each branch reads fields in the order its writer wrote them, so reordering either
 * side shifts every later read.
 */
package app.callbacks

import android.app.PendingIntent
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.capture2.DemoAnimationState
import app.capture2.DemoNavigationIds
import app.parcel.ParcelRecord
import app.product.Banner
import app.product.Colors
import app.product.Product
import app.product.Retailer
import app.product.RetailerLogo
import boards.Arguments
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * One creator shared by several Parcelable types; [type] selects the type to create.
 */
class ParcelableCreators(val type: Int) : Parcelable.Creator<Any> {

    override fun newArray(size: Int): Array<out Any?> {
        return when (type) {
            13 -> kotlin.arrayOfNulls<Colors>(size)
            14 -> kotlin.arrayOfNulls<Retailer>(size)
            15 -> kotlin.arrayOfNulls<Banner>(size)
            16 -> kotlin.arrayOfNulls<app.product.Product>(size)
            17 -> kotlin.arrayOfNulls<app.product.RetailerLogo>(size)
            18 -> kotlin.arrayOfNulls<DemoNavigationIds>(size)
            19 -> kotlin.arrayOfNulls<DemoAnimationState>(size)
            ParcelableBoard -> kotlin.arrayOfNulls<Arguments>(size)
            else -> kotlin.arrayOfNulls<ParcelRecord>(size)
        }
    }

    override fun createFromParcel(parcel: Parcel): Any? {

        return when (type) {
            ParcelableBoard -> {
                // The board layout is a long, an int count, that many parcelables, then a
                // PendingIntent; for example, a count of 2 means two parcelables precede the
                // PendingIntent.
                val readLong = parcel.readLong()
                val size = parcel.readInt()
                // The LinkedHashSet keeps read order but drops duplicates, so it can end up
                // holding fewer than size entries.
                val readStringList = LinkedHashSet<Parcelable>(size)
                repeat(size) {
                    readStringList.add(parcel.readParcelable(Arguments::class.java.classLoader)!!)
                }
                Arguments(readLong,
                    readStringList,
                    parcel.readParcelable<PendingIntent>(Arguments::class.java.classLoader)!!)
            }
            13 -> Colors(parcel.createIntArray())
            // The logo is read inline through RetailerLogo.CREATOR, which consumes its two strings
            // between the retailer's first and second strings.
            14 -> Retailer(
                parcel.readString(),
                RetailerLogo.CREATOR.createFromParcel(parcel) as RetailerLogo,
                parcel.readString(),
                parcel.readParcelable<Uri>(Retailer::class.java.classLoader)
            )
            // The !! throws on a null string and toHttpUrl throws IllegalArgumentException on a
            // malformed URL, so types 15 to 17 need a valid first string.
            15 -> Banner(
                parcel.readString()!!.toHttpUrl(),
                parcel.readString()
            )
            16 -> Product(
                parcel.readString()!!.toHttpUrl(),
                parcel.readString()
            )
            17 -> RetailerLogo(
                parcel.readString()!!.toHttpUrl(),
                parcel.readString()
            )
            18 -> {
                // The int is read only to advance the parcel position, and the singleton object is
                // returned.
                parcel.readInt()
                DemoNavigationIds
            }
            19 -> DemoAnimationState(
                parcel.readParcelable<Rect>(DemoAnimationState::class.java.classLoader)
            )
            else -> ParcelRecord(parcel)
        }
    }

    companion object {
        const val ParcelableBoard = 28
    }
}
