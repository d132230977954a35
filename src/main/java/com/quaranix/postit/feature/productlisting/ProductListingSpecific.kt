package com.quaranix.postit.feature.productlisting

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

/** Separates the product listing's bindings, such as its Moshi instance, from the app-wide ones. */
@Qualifier
@Retention(RUNTIME)
annotation class ProductListingSpecific
