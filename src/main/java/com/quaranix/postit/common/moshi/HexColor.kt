/*
 * Moshi JSON qualifier with no parameters, retained at runtime for reflective lookup.
 */
package com.quaranix.postit.common.moshi

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class HexColor
