/*
 * Terminal collector that only logs each CollectionData value at debug level through the SDK
 * logger, under the DevelopersViewModel tag.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.CollectionData
import kotlinx.coroutines.flow.FlowCollector

internal class CollectionDataLogger(
    private val sdk: OneStepSdk
) : FlowCollector<CollectionData> {
    override suspend fun emit(value: CollectionData) {
        sdk.logger.d("DevelopersViewModel", "collectionDataFlow $value")
    }
}
