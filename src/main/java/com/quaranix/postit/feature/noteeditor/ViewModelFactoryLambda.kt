/*
 * Supplies the ViewModelProvider.Factory lazily. invoke resolves the owner Lazy, which forces its
 * initialization, and returns the owner's default factory if it has one, otherwise the fragment's
 * default factory.
 */
package com.quaranix.postit.feature.noteeditor

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelFactoryLambda(
    private val fragment: NoteEditorFragment,
    private val viewModelOwnerProvider: Lazy<ViewModelStoreOwner>,
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Try the ViewModelOwner
        val viewModelOwner = viewModelOwnerProvider.value
        (viewModelOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory?.let { return it }
        // If all else fails, use the fragments default factory
        return fragment.defaultViewModelProviderFactory
    }
}
