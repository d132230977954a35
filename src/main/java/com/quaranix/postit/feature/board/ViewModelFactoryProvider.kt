/*
 * A zero-argument function that supplies a ViewModel provider factory. It uses the default factory
 * of the owner in ownerLazy.value when that owner implements HasDefaultViewModelProviderFactory,
 * and otherwise falls back to the fragment's own default factory. The caseIndex picks the fragment
 * type used for the fallback: 0 for BoardActionsBottomSheetDialogFragment, 1 for
 * BoardContainerFragment, and anything else for BoardFragment.
 */
package com.quaranix.postit.feature.board

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import delegate.ImageOrientation
import functions.Action0
import kotlin.jvm.internal.Lambda

class ViewModelFactoryProvider(
    val fragment: Fragment,
    val ownerLazy: ImageOrientation,
    val caseIndex: Int
) : Lambda<Any?>(0), Action0 {

    override fun invoke(): Any? {
        // Each case reads ownerLazy.value. The fragment cast runs only when the owner has no
        // default factory, and it throws ClassCastException if the fragment is not the type its
        // case expects.
        when (caseIndex) {
            0 ->{
                val maybeModelFactory =
                    ownerLazy.value.let { owner ->
                        if (owner is HasDefaultViewModelProviderFactory) {
                            owner.defaultViewModelProviderFactory
                        } else null
                    }
                return maybeModelFactory
                    ?: (fragment as BoardActionsBottomSheetDialogFragment).defaultViewModelProviderFactory
            }
            1 ->{
                val maybeModelFactory =
                    ownerLazy.value.let { owner ->
                        if (owner is HasDefaultViewModelProviderFactory) {
                            owner.defaultViewModelProviderFactory
                        } else null
                    }
                return maybeModelFactory
                    ?: (fragment as BoardContainerFragment).defaultViewModelProviderFactory
            }
            else ->{
                val maybeModelFactory =
                    ownerLazy.value.let { owner ->
                        if (owner is HasDefaultViewModelProviderFactory) {
                            owner.defaultViewModelProviderFactory
                        } else null
                    }
                return maybeModelFactory
                    ?: (fragment as BoardFragment).defaultViewModelProviderFactory
            }
        }
    }
}
