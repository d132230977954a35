/*
 * Checks Typefaces lookups by id. A known font is found by id but left out of the offered list.
 * The kalam typeface has the id kalam. An unknown id returns null.
 */
package app.content

import androidx.core.content.res.ResourcesCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TypefacesTest {
    private val typefaces = Typefaces(RuntimeEnvironment.getApplication())

    @Test
    fun caveatIsFoundButNotOfferedAndUnknownIdsAreNull() {
        val caveat = typefaces.getTypeface("caveat")!!
        // caveat carries a scale factor of about 1.36, compared here as an exact float.
        assertEquals(1.3636364f, caveat.scale)
        // Its resource id must resolve to a real font.
        assertNotNull(ResourcesCompat.getFont(RuntimeEnvironment.getApplication(), caveat.resId))
        // Found by getTypeface, yet absent from the typefaceList that is offered.
        assertFalse(typefaces.typefaceList.any { it.id == "caveat" })
        assertEquals("kalam", typefaces.kalam.id)
        // An unknown id gives null instead of throwing.
        assertNull(typefaces.getTypeface("comic-sans"))
    }
}
