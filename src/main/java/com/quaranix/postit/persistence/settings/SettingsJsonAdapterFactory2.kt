/*
 * Supplies Moshi with the hand-written adapters for Settings and its nested types, chosen by the
 * raw class of the requested type. It returns null for anything else so that Moshi moves on to its
 * next factory.
 */
package com.quaranix.postit.persistence.settings

import java.lang.reflect.Type

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object SettingsJsonAdapterFactory2 : JsonAdapter.Factory {
    override fun create(type: java.lang.reflect.Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Taking the raw type strips type arguments, so a parameterized request still matches by
        // class.
        val rawType = Types.getRawType(type)
        // Any qualifier annotation makes this factory decline, so a request such as Settings.Debug
        // with NullOnError is left to other factories.
        if (annotations.isNotEmpty()) return null
        return when {
            rawType == Settings::class.java -> SettingsJsonAdapter(moshi)
            rawType === Settings.Debug::class.java -> DebugJsonAdapter(moshi)
            rawType === Settings.NoteEditorDrawingTechnique::class.java -> NoteEditorDrawingTechniqueJsonAdapter()
            rawType === Settings.SelectedRemoteWorkshopEnvironment::class.java -> SelectedRemoteWorkshopEnvironmentJsonAdapter(
                moshi
            )
            rawType === Settings.SelectedRemoteWorkshopEnvironment.Custom::class.java -> CustomRemoteWorkshopEnvironmentJsonAdapter(
                moshi
            )
            rawType === Settings.SelectedRemoteWorkshopEnvironment.Named::class.java -> NamedRemoteWorkshopEnvironmentJsonAdapter()
            rawType === Settings.ShutterButtonMode::class.java -> ShutterButtonModeJsonAdapter()
            rawType === Settings.Theme::class.java -> ThemeJsonAdapter()
            rawType === TextSizeRange::class.java -> TextSizeRangeAdapter(moshi)
            else -> null
        }
    }
}
