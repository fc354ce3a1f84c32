/*
 * Calls the wrapped producer on each invocation, so the owner is never cached here.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
