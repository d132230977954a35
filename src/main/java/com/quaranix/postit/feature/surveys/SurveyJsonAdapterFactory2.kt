/*
 * Gives Moshi the hand-written survey adapters by matching the requested raw type, and returns
 * null for any other type so Moshi tries its remaining factories.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object SurveyJsonAdapterFactory2 : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // Requests that carry qualifier annotations are declined even for matching types, which
        // leaves annotated variants to other adapters.
        if (!annotations.isEmpty()) return null
        if (rawType == Survey::class.java)
            return SurveyJsonAdapter(moshi)
        if (rawType == Survey.Platform::class.java)
            return PlatformJsonAdapter(moshi)
        if (rawType == Survey.Platform.Version::class.java)
            return VersionJsonAdapter()
        if (rawType == SurveysRepositoryImpl.SurveysJson::class.java)
            return SurveysJsonAdapter(moshi)
        return null
    }
}
