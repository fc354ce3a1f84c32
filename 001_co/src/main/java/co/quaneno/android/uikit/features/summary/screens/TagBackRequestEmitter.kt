/*
 * Sends one back request by emitting Unit into the given shared flow.
 */
package co.quaneno.android.uikit.features.summary.screens

import kotlinx.coroutines.flow.MutableSharedFlow

suspend fun emitTagBackRequest(tagBackRequests: MutableSharedFlow<Unit>) {
    tagBackRequests.emit(Unit)
}
