package com.quaranix.postit.feature.miro.api

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rules of the Miro widget requests that the board export builds: the note colour is mapped to the
 * nearest Miro sticker colour, and a sticker only takes Miro's fixed sizes.
 */
@RunWith(RobolectricTestRunner::class)
class MiroRequestsTest {

    @Test
    fun noteColourMapsToNearestStickerColourInLab() {
        assertEquals(MiroRequests.BackgroundColor.Yellow, MiroRequests.BackgroundColor.closestColor(Color.parseColor("#fff5a0")))
        assertEquals(MiroRequests.BackgroundColor.Red, MiroRequests.BackgroundColor.closestColor(Color.parseColor("#ee6677")))
        assertEquals("#a6ccf5", MiroRequests.BackgroundColor.PastelBlue.constant)
    }

    @Test(expected = IllegalArgumentException::class)
    fun stickerRejectsSizesMiroDoesNotOffer() {
        MiroRequests.CreateWidget.Sticker(text = "note", width = 200)
    }
}
