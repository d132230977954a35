/*
 * Supplies a view-model factory: the lazily resolved value's default factory when that value has
 * one, otherwise the fragment's own default factory.
 */
package com.quaranix.postit.feature.settings.galbevel

import androidx.lifecycle.f1_2
import androidx.lifecycle.i1_2
import mm.d_2

class ViewModelFactoryProvider(private val fragment: GalbeVelFragment, private val viewModelLazy: d_2<*>) : () -> f1_2 {
    override fun invoke(): f1_2 = ((viewModelLazy.value as i1_2) as? androidx.lifecycle.l_2)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
}
