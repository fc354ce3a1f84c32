/*
 * Requests tag-back by emitting Unit into the injected shared flow, suspending per its buffer.
 */
package co.quaneno.android.uikit.features.summary.screens

import kotlinx.coroutines.flow.MutableSharedFlow

internal class SummaryTagBackEmitter(private val tagBackRequests: MutableSharedFlow<Unit>) {
    suspend operator fun invoke() = tagBackRequests.emit(Unit)
}
