/*
 * Casts each upstream value to Boolean and forwards it paired with bgActivationKey; a value of any
 * other type throws ClassCastException.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.FlowCollector

internal class BgActivationPairCollector(
    private val downstream: FlowCollector<Pair<String, Boolean>>,
    private val bgActivationKey: String,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        value as Boolean
        downstream.emit(bgActivationKey to value)
    }
}
