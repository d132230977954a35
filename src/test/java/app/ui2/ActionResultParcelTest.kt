/*
 * Checks that an ActionResult written to a Parcel and read back through its CREATOR equals the
 * original, both with every field set and with only a result code.
 */
package app.ui2

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionResultParcelTest {
    private fun roundTrip(result: ActionResult): ActionResult {
        val parcel = Parcel.obtain()
        try {
            result.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data, so without rewinding to 0 the
            // read would find nothing.
            parcel.setDataPosition(0)
            return ActionResult.CREATOR.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even when the read throws.
            parcel.recycle()
        }
    }

    @Test
    fun dialogResultSurvivesParcelWithAndWithoutIndex() {
        val picked = ActionResult(DialogResultCode.POSITIVE, TextItem("board"), "key", 2)
        assertEquals(picked, roundTrip(picked))
        // A null index is only a flag, so nothing after it shifts.
        val cancelled = ActionResult(DialogResultCode.CANCELED)
        assertEquals(cancelled, roundTrip(cancelled))
    }
}
