package com.quaranix.postit.feature.productlisting.ui

import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf

/** Opens the product store (the library pushes it); the screen takes no input and gives no result. */
class ProductListingContractImpl : FragmentFactory<Any?, Nothing?> by fragmentFactoryOf(ProductListingFragment::class.java)
