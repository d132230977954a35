/*
 * Moshi adapter factory that serves the settings-specific types and hands every other request to
 * PlatformTypeAdapterFactory. Only unannotated types are matched here: NoteColor, Uri and Float
 * closed ranges get fixed adapters. Annotated types, other range element types and everything else
 * fall through to the fallback on the last line.
 */
package com.quaranix.postit.persistence.settings

import android.net.Uri
import app.content.NoteColor
import app.json.PlatformTypeAdapter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Acts as an extension to [PlatformTypeAdapterFactory]. */
internal object SettingsJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isEmpty()) {
            val rawType = Types.getRawType(type)
            if (rawType == NoteColor::class.java) {
                return NoteColorAdapter
            } else if (rawType == Uri::class.java) {
                return PlatformTypeAdapter.URI
            } else if (rawType == ClosedFloatingPointRange::class.java) {
                val args = (type as ParameterizedType).actualTypeArguments
                // Float::class.javaObjectType is java.lang.Float, the boxed class that generic
                // type arguments carry, so a Float range matches here and a Double range falls
                // through.
                if (args.first() == Float::class.javaObjectType) {
                    return TextSizeRangeJsonAdapter
                }
            }
        }
        return PlatformTypeAdapterFactory.create(type, annotations, moshi)
    }
}
