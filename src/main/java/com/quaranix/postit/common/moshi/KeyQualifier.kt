package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.reflect.KClass

/**
 * Annotation to apply [qualifiers] to the keys of the annotated map.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class KeyQualifier(val qualifiers: Array<KClass<out Annotation>>)
