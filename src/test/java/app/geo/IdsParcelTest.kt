/*
 * Checks how the id types, Quadrilateral and SizeClass round-trip through Android parcels and
 * parse their stored forms. A shared helper writes into a pooled Parcel, rewinds it and reads the
 * value back, so each case compares a value with its copy.
 */
package app.geo

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdsParcelTest {

    /**
     * Writing leaves the position at the end, so it is rewound to 0 before reading. The finally
     * block returns the parcel to the pool even when reading throws.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun idsTravelInBundlesThroughTheSharedCreator() {
        val board = ItemId("0f8fad5b-d9cb-469f-a165-70867728950e")
        val note = NoteId()
        val bundle = Bundle().apply {
            putParcelable("board", board)
            putParcelable("note", note)
        }
        // Reading a bundle needs a class loader that can find the id classes, so the test's own
        // loader is passed.
        val copy = roundTrip({ it.writeBundle(bundle) }, { it.readBundle(javaClass.classLoader)!! })
        assertEquals(board, copy.getParcelable<ItemId>("board"))
        assertEquals(note, copy.getParcelable<NoteId>("note"))
        assertEquals("0F8FAD5B-D9CB-469F-A165-70867728950E", board.toString())
    }

    @Test
    fun kindsWithTheSameUuidDiffer() {
        val item = ItemId("0f8fad5b-d9cb-469f-a165-70867728950e")
        // Both ids share a UUID but differ in kind. Equality tells the kinds apart, while ordering
        // compares only the UUID and returns 0.
        assertNotEquals(item, FolderId(item.raw))
        assertEquals(0, item.compareTo(FolderId(item.raw)))
    }

    @Test
    fun quadrilateralReadsItsCornersInOrder() {
        val quad = Quadrilateral(0f, 0f, 10f, 0f, 10f, 5f, 0f, 5f)
        val copy = roundTrip({ quad.writeToParcel(it, 0) }, { Quadrilateral.CREATOR.createFromParcel(it) })
        assertEquals(quad, copy)
        // Index 2 is the third corner: the x and y given fifth and sixth to the constructor.
        assertEquals(PointF2(10f, 5f), copy[2])
    }

    @Test
    fun sizeClassParsesItsStoredValueAndTurns() {
        assertEquals(SizeClass.SIZE_3X5, SizeClass.parse(SizeClass.SIZE_3X5.value))
        assertEquals(SizeClass.SIZE_5X3, SizeClass.SIZE_3X5.transposed())
        assertEquals(SizeClass.SIZE_3X3, SizeClass.SIZE_3X3.transposed())
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownSizeClassFails() {
        SizeClass.parse("7x7")
    }

    @Test(expected = IllegalArgumentException::class)
    fun malformedIdFails() {
        ItemId("not-a-uuid")
    }
}
