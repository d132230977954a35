package sytelio

import android.graphics.RectF
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The board canvas's saved state: what it keeps of its child survives a parcel round trip. */
@RunWith(RobolectricTestRunner::class)
class NestedStateTest {

    private fun roundTrip(state: NestedState): NestedState {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(state, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(NestedState::class.java.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun keptVisibleRectAndCentreComeBackAsWritten() {
        val visible = roundTrip(NestedState(null, KeepVisibleState(RectF(10f, 20f, 110f, 220f), true)))
        assertNull(visible.parentParcel)
        assertEquals(KeepVisibleState(RectF(10f, 20f, 110f, 220f), true), visible.childState)

        val centre = roundTrip(NestedState(RectF(1f, 2f, 3f, 4f), KeepCenterState(2.5f, 300f, -40f, false)))
        assertEquals(RectF(1f, 2f, 3f, 4f), centre.parentParcel)
        assertEquals(KeepCenterState(2.5f, 300f, -40f, false), centre.childState)
    }
}
