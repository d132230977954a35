/*
 * Dagger qualifier that keeps the surveys Moshi apart from unqualified Moshi bindings.
 */
package com.quaranix.postit.feature.surveys

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@Qualifier
@Retention(RUNTIME)
annotation class SurveysSpecific
