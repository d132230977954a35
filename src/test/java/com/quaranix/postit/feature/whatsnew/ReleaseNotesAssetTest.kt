/*
 * Checks the release notes two ways. The first test reads the version-history JSON asset from the
 * folder that a string resource names, parses it with Moshi into a list of ReleaseNotesItemData
 * and checks the first entry. The second test checks that sorting by versionNr puts versions in
 * numeric order.
 */
package com.quaranix.postit.feature.whatsnew

import com.quaranix.postit.R
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReleaseNotesAssetTest {

    @Test
    fun releaseNotesAreReadFromTheAssetTheScreenNames() {
        val context = RuntimeEnvironment.getApplication()
        // the path WhatsNewFragment builds from its string resource
        val fileName = "json/${context.resources.getString(R.string.whatsNew_path_release_notes)}/version_history.json"
        // AssetManager.open throws if the built path does not exist, so a changed resource value
        // or a moved asset folder fails this test before any assertion runs.
        val json = context.assets.open(fileName).bufferedReader().use { it.readText() }
        // The list type must be built with Types.newParameterizedType because generic type
        // arguments are erased at runtime. The !! fails the test if the JSON is the literal null.
        val notes = Moshi.Builder().build()
            .adapter<List<ReleaseNotesItemData>>(Types.newParameterizedType(List::class.java, ReleaseNotesItemData::class.java))
            .fromJson(json)!!

        assertEquals("1.0.0", notes[0].versionName)
        assertEquals(1_000_000L, notes[0].versionNr)
        assertEquals("Boards", notes[0].whatsNew!![0].title)
    }

    @Test
    fun versionNrOrdersByNumberNotByText() {
        val older = ReleaseNotesItemData("1.9.2", "2021-03-15", emptyList(), null)
        val newer = ReleaseNotesItemData("1.10", "2021-05-01", emptyList(), null)
        // As text, "1.10" sorts before "1.9.2" because '1' < '9' at the third character. Sorting
        // by versionNr must still put 1.9.2 first.
        assertEquals(listOf(older, newer), listOf(newer, older).sortedBy { it.versionNr })
    }
}
