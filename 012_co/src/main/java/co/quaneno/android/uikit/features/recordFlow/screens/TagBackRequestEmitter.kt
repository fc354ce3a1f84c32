/*
 * Sends a Unit value into the given shared flow, so the emission itself is the signal and carries
 * no data.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Emits a tag-back request to collectors of [tagBackRequests], suspending until it is delivered.
 */
internal suspend fun emitTagBackRequest(tagBackRequests: MutableSharedFlow<Unit>) {
    tagBackRequests.emit(Unit)
}
