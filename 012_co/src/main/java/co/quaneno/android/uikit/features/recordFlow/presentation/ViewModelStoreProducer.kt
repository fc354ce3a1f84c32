/*
 * Returns the view model store of a lazily resolved owner; the first call resolves the owner, and
 * later calls reuse it.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
