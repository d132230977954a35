/*
 * Moshi adapter factory that chooses a widget settings adapter by the raw class of the requested
 * type. For any other class it returns null, so Moshi falls through to its other factories.
 */
package com.quaranix.postit.feature.widget.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object WidgetSettingsJsonAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val c = Types.getRawType(type)
        when {
            // Any qualifier annotation makes this factory decline, even for the classes it
            // otherwise handles.
            annotations.isNotEmpty() -> return null
            c === WidgetBackground::class.java -> return WidgetBackgroundJsonAdapter()
            c === WidgetSettings::class.java -> return WidgetSettingsJsonAdapter(moshi)
            c === WidgetSettings.Widget::class.java -> return WidgetJsonAdapter(moshi)
            c === WidgetSettings.Widget.Board::class.java -> return BoardJsonAdapter(moshi)
            c === WidgetSettings.Widget.Favorites::class.java -> return FavoritesJsonAdapter(moshi)
            c === WidgetSettings.Widget.Note::class.java -> return NoteJsonAdapter(moshi)
        }
        return null
    }
}
