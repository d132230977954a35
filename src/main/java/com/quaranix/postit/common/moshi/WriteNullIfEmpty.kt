package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier

/** Annotation to let serializer write a `null` out if collection is empty. */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class WriteNullIfEmpty
