/*
 * Tests the widget settings repository's JSON storage. The first test seeds legacy "widgets"
 * SharedPreferences and checks that the repository turns them into favourites settings. It then
 * checks that an update dropping a widget id is written to the datastore file and reads back
 * equal. The second test checks that the Moshi adapters skip an unknown field of a stored widget.
 * Both build their Moshi with the same adapter factory and adapter kinds, which the repository
 * also gets through its lambda.
 */
package com.quaranix.postit.feature.widget.common

import android.content.Context
import app.geo.ItemId
import app.geo.SyncId
import app.json.AdapterKind
import app.widget.update.WidgetIdsUpdate
import com.squareup.moshi.Moshi
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetSettingsRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().add(WidgetSettingsJsonAdapterFactory).add(AdapterKind.PRIMITIVE).add(AdapterKind.OBJECT).build()

    @Test
    fun oldFavoritesBackgroundsAreMigratedAndDeletedWidgetsDropped() = runBlocking {
        // Legacy keys are "<id>:isTransparent". The key "x" has no numeric id, and the expected
        // map below omits it. commit() writes synchronously, so the repository built next sees all
        // three keys.
        context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit()
            .putBoolean("42:isTransparent", false).putBoolean("7:isTransparent", true)
            .putBoolean("x:isTransparent", true).commit()
        val repository = WidgetSettingsRepositoryImpl(context) { moshi }
        assertEquals(
            mapOf(42 to WidgetSettings.Widget.Favorites(WidgetBackground.SOLID), 7 to WidgetSettings.Widget.Favorites(WidgetBackground.TRANSPARENT)),
            repository.awaitCurrent().widgets
        )
        // An update carrying id 42 removes widget 42, leaving only widget 7 in the returned
        // settings.
        val written = repository.update(WidgetIdsUpdate(intArrayOf(42), 0))!!
        val file = File(context.filesDir, "datastore/widget-settings.json").readText()
        // The file on disk must decode to exactly the settings the update returned.
        assertEquals(written, moshi.adapter(WidgetSettings::class.java).fromJson(file))
        assertEquals(mapOf(7 to WidgetSettings.Widget.Favorites(WidgetBackground.TRANSPARENT)), written.widgets)
    }

    /** A stored widget holding a field this version does not know, with an object value, still reads. */
    @Test
    fun unknownFieldsOfStoredWidgetsAreSkipped() {
        val settings = WidgetSettings(mapOf(3 to WidgetSettings.Widget.Note(SyncId(UUID.randomUUID())),
            4 to WidgetSettings.Widget.Board(ItemId(UUID.randomUUID()), WidgetBackground.SOLID),
            5 to WidgetSettings.Widget.Favorites(WidgetBackground.SOLID)))
        val adapter = moshi.adapter(WidgetSettings::class.java)
        // Inserts an object-valued "extra" field before every "type" key, so each stored widget
        // gains a field no adapter knows.
        val stored = adapter.toJson(settings).replace("\"type\":", "\"extra\":{\"shown\":true},\"type\":")
        assertEquals(settings, adapter.fromJson(stored))
    }
}
