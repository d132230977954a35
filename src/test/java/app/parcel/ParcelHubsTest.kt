/*
 * Checks that navigation, product and capture types keep equal values across an Android Parcel. It
 * also checks that the ParcelCreator in app.parcel3 writes a GetServiceRequest byte for byte like
 * the class's own writer. roundTrip carries the plain value types and is compared by equality. The
 * service request is compared as marshalled byte arrays, both when it is written and when it is
 * written again after being read back.
 */
package app.parcel

import android.accounts.Account
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.geo.FolderId
import app.geo.ItemId
import android.graphics.Bitmap
import app.capture2.DemoAnimationState
import app.geo.SyncId
import app.product.Retailer
import app.product.RetailerLogo
import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrl
import app.navigation.CaptureTransitionData
import app.navigation.OcrArguments2
import app.navigation.Screenshot
import app.navigation.ScreenshotArguments
import app.navigation.ShowBoard
import app.navigation2.BoardDestination
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.GetServiceRequest
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelHubsTest {
    /**
     * Writes the value with writeParcelable, rewinds, and reads it back with the test's class
     * loader. The `!!` fails the test if the read gives null, and the parcel is recycled only
     * after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        // The read starts at the current position, which after writing sits past the data, so it
        // must be moved back to 0 first.
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(javaClass.classLoader)!!.also { parcel.recycle() }
    }

    @Test
    fun boardDestinationWithCaptureTransitionSurvivesAParcel() {
        val capture = FolderId(UUID.randomUUID())
        // The map holds one named Rect, and its declared value type is Parcelable, so the
        // transition data must carry nested Parcelables inside a map.
        val transition = CaptureTransitionData(capture, linkedMapOf<String, Parcelable>("note-1" to Rect(1, 2, 30, 40)), Rect(0, 0, 400, 300))
        val destination = BoardDestination(ShowBoard(ItemId(UUID.randomUUID()), capture, transition))

        // Equality after the trip needs ShowBoard, its transition data and each Rect to come back
        // with equal field values.
        assertEquals(destination, roundTrip(destination))
    }

    @Test
    fun serviceRequestWriterMatchesPlayServicesLayout() {
        // The arguments include a null, an empty Bundle and an empty Feature array, so both
        // writers are compared on null and empty fields as well as filled ones.
        val request = safeParcelable<GetServiceRequest>(
            GetServiceRequest::class.java, 6, 24, 12451000, "com.quaranix.postit", null,
            arrayOf(Scope("email")), Bundle(), Account("a@b.c", "com.google"),
            arrayOf(Feature("f", 1L)), arrayOf<Feature>(), true, 7, false, "tag"
        )
        // Obtains a parcel, lets the caller fill it, marshalls it to bytes and recycles it, so
        // both sides of each comparison are produced by the same steps.
        fun bytes(write: (Parcel) -> Unit): ByteArray = Parcel.obtain().run { write(this); marshall().also { recycle() } }

        val hub = bytes { app.parcel3.ParcelCreator.writeToParcel(request, it, 0) }
        assertArrayEquals(bytes { request.writeToParcel(it, 0) }, hub)
        // The hub's bytes are loaded into a new parcel, and setDataPosition(0) makes the creator
        // read from the first byte.
        val parcel = Parcel.obtain().apply { unmarshall(hub, 0, hub.size); setDataPosition(0) }
        val back = app.parcel3.ParcelCreator(8).createFromParcel(parcel) as GetServiceRequest
        // Writing the read-back request again must reproduce the hub's bytes, which shows the
        // reader drops no field the writer wrote.
        assertArrayEquals(hub, bytes { back.writeToParcel(it, 0) })
    }

    @Test
    fun navigationArgumentsWithInlineScreenshotAndNullAuthCodeSurviveAParcel() {
        // Each type is tried with and without its optional part: an inline screenshot, a null
        // screenshot, and a null third argument to OcrArguments2.
        val withShot = ScreenshotArguments(SyncId(UUID.randomUUID()), Screenshot("shot.png", Bitmap.CompressFormat.PNG))
        val withoutShot = ScreenshotArguments(SyncId(UUID.randomUUID()), null)
        val ocr = OcrArguments2(ItemId(UUID.randomUUID()), true, null)

        assertEquals(withShot, roundTrip(withShot))
        assertEquals(withoutShot, roundTrip(withoutShot))
        assertEquals(ocr, roundTrip(ocr))
    }

    @Test
    fun retailerWithInlineLogoAndDemoStateCrossTheCallbacksHub() {
        // The logo carries an OkHttp HttpUrl and the retailer an android Uri, so Retailer's parcel
        // form must carry both kinds of URL.
        val retailer = Retailer("r1", RetailerLogo("http://127.0.0.1/logo/".toHttpUrl(), "logo"), "Shop", Uri.parse("http://127.0.0.1/buy"))
        val demo = DemoAnimationState(Rect(1, 2, 3, 4))

        assertEquals(retailer, roundTrip(retailer))
        assertEquals(demo, roundTrip(demo))
    }
}
