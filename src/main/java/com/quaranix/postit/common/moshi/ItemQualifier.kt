package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.reflect.KClass

/**
 * Annotation to apply [qualifiers] to the items of the annotated collection.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ItemQualifier(val qualifiers: Array<KClass<out Annotation>>)
