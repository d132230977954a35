package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.reflect.KClass

/**
 * Annotation to let serializer skip null items of the annotated collection. [itemQualifiers]
 * apply to its items.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipNulls(val itemQualifiers: Array<KClass<out Annotation>>)
