/*
 * Rebuilds one of two state objects from a Parcel, chosen by n: 0 reads an int count and then that
 * many parcelables into a SelectedBoardsState, and any other value reads a float followed by one
 * parcelable into a ParcelableState. newArray makes the same choice, so each creator instance
 * handles only one type. Fields are read in a fixed order, so it must match the order they were
 * written.
 */
package app.library

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashSet

/**
 * Reads a [SelectedBoardsState] (mode 0) or a [ParcelableState] from a parcel.
 */
@Suppress("nothing_to_inline", "UNCHECKED_CAST")
class ParcelCreator(@JvmField val n: Int) : Parcelable.Creator<Any> {

    override fun createFromParcel(source: Parcel): Any {
        return when (n) {
            0 -> source.let { source ->
                val size = source.readInt()
                // The LinkedHashSet keeps the order the items were read in, and equal items merge,
                // so the set can end up smaller than the count.
                SelectedBoardsState(LinkedHashSet<Parcelable?>(size).apply {
                    repeat(size) {
                        add(
                            source.readParcelable(
                                SelectedBoardsState::class.java.classLoader
                            )
                        )
                    }
                } as Set<Parcelable>)
            }
            else ->
                ParcelableState(
                    source.readFloat(),
                    source.readParcelable(
                        ParcelableState::class.java.classLoader
                    )
                )
        }
    }

    override fun newArray(size: Int): Array<Any?> {
        return when (n) {
            0 -> arrayOfNulls<SelectedBoardsState>(size) as Array<Any?>
            else -> arrayOfNulls<ParcelableState>(size) as Array<Any?>
        }
    }
}
