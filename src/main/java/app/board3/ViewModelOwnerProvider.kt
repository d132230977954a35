/*
 * Supplies a value tied to a lazily resolved ViewModelStoreOwner, chosen by caseIndex: even
 * indexes from 0 to 28 return its ViewModelStore, and odd indexes, indexes above 28 and negative
 * ones return its default CreationExtras. The owner is taken from the Lazy only when invoke runs,
 * so building this object does not resolve the owner. Owners that do not implement
 * HasDefaultViewModelProviderFactory give CreationExtras.Empty instead of an error.
 */
package app.board3

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelOwnerProvider(
  val storeOwner: Lazy<ViewModelStoreOwner>,
  val caseIndex: Int,
) : Function0<Any> {
  /**
   * Example: caseIndex 28 gives the store, 7 gives the default extras, and 30 or -1 reach else and
   * also give the extras.
   */
  override fun invoke(): Any = when (caseIndex) {
    0 -> storeOwner.value.viewModelStore
    // The as? cast yields null for an owner without a default factory, and the elvis operator
    // turns that null into CreationExtras.Empty.
    1 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    2 -> storeOwner.value.viewModelStore
    3 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    4 -> storeOwner.value.viewModelStore
    5 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    6 -> storeOwner.value.viewModelStore
    7 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    8 -> storeOwner.value.viewModelStore
    9 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    10 -> storeOwner.value.viewModelStore
    11 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    12 -> storeOwner.value.viewModelStore
    13 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    14 -> storeOwner.value.viewModelStore
    15 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    16 -> storeOwner.value.viewModelStore
    17 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    18 -> storeOwner.value.viewModelStore
    19 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    20 -> storeOwner.value.viewModelStore
    21 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    22 -> storeOwner.value.viewModelStore
    23 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    24 -> storeOwner.value.viewModelStore
    25 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    26 -> storeOwner.value.viewModelStore
    27 -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
    28 -> storeOwner.value.viewModelStore
    else -> (storeOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: CreationExtras.Empty
  }
}
