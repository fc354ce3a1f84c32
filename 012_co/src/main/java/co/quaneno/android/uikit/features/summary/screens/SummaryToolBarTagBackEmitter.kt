/*
 * Requests toolbar tag-back by emitting Unit into the shared flow, suspending per its buffer.
 */
package co.quaneno.android.uikit.features.summary.screens

import kotlinx.coroutines.flow.MutableSharedFlow

internal class SummaryToolBarTagBackEmitter(private val tagBackRequests: MutableSharedFlow<Unit>) {
    suspend operator fun invoke() = tagBackRequests.emit(Unit)
}
