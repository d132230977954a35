/*
 * Checks how getDeviceName combines the maker and model that the shadowed Build values supply.
 */
package app.content

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    @Test
    fun deviceNameNamesTheMakerOnce() {
        ShadowBuild.setManufacturer("google")
        ShadowBuild.setModel("Pixel 8")
        // The lower-case maker is capitalised and placed before the model.
        assertEquals("Google Pixel 8", DeviceInfo.getDeviceName())
        ShadowBuild.setModel("GOOGLE Pixel")
        // A model that already starts with the maker, in any letter case, is returned unchanged.
        assertEquals("GOOGLE Pixel", DeviceInfo.getDeviceName())
    }
}
