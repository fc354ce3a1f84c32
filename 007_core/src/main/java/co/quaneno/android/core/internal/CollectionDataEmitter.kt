/*
 * Passes each CollectionData it receives directly to the wrapped collector, suspending until that
 * collector's emit returns.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.CollectionData
import kotlinx.coroutines.flow.FlowCollector

internal class CollectionDataEmitter<T>(
    private val flowCollector: FlowCollector<CollectionData>
) : FlowCollector<CollectionData> {
    override suspend fun emit(value: CollectionData) {
        return flowCollector.emit(value = value)
    }
}
