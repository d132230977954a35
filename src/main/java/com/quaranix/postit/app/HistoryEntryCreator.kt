/*
 * Rebuilds a history entry from a Parcel, reading a destination, a nullable z_2 value, a string, a
 * flag and a nullable second destination in the order they were written.
 */
package com.quaranix.postit.app

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.z_2
import navigation.Destination

class HistoryEntryCreator : Parcelable.Creator<AppNavigatorImpl.HistoryEntry> {
    /**
     * The !! on the first destination and the string throw NullPointerException when either was
     * written as null; a nonzero int is read as true.
     */
    override fun createFromParcel(source: Parcel) = AppNavigatorImpl.HistoryEntry(
        source.readParcelable<Destination>(HistoryEntryCreator::class.java.classLoader)!!,
        source.readParcelable<z_2>(HistoryEntryCreator::class.java.classLoader),
        source.readString()!!,
        source.readInt() != 0,
        source.readParcelable<Destination>(HistoryEntryCreator::class.java.classLoader),
    )

    override fun newArray(size: Int) = arrayOfNulls<AppNavigatorImpl.HistoryEntry>(size)
}
