/*
 * Runtime-retained Moshi qualifier that may be placed on functions, value parameters, type
 * parameters and type uses.
 */
package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE_PARAMETER,
    AnnotationTarget.TYPE,
)
@Retention(AnnotationRetention.RUNTIME)
annotation class NullOnError
