/*
 * When Moshi asks for an adapter for Survey.Platform.Version, this returns VersionStringAdapter.
 * Every other type, with its annotations, is passed unchanged to SurveyJsonAdapterFactory2.
 */
package com.quaranix.postit.feature.surveys

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object SurveyJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? = when {
        Types.getRawType(type) == Survey.Platform.Version::class.java -> VersionStringAdapter
        else -> SurveyJsonAdapterFactory2.create(type, annotations, moshi)
    }
}
