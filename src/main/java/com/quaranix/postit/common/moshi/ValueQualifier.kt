package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.reflect.KClass

/**
 * Annotation to apply [qualifiers] to the values of the annotated container.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ValueQualifier(val qualifiers: Array<KClass<out Annotation>>)
