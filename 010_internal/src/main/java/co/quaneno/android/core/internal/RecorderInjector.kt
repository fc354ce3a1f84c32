/*
 * Resolves a Recorder from Koin on each invoke, passing on the qualifier and parameter factory. A
 * KoinScopeComponent receiver is looked up in its own scope, and any other receiver in the root
 * scope.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.recorder.Recorder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RecorderInjector (
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> Any) {
    /**
     * Returns Any, so callers cast the result to Recorder.
     */
    override fun invoke(): Any {
        return if (receiver is KoinScopeComponent)
            receiver.scope.get(Recorder::class, qualifier, parameters)
        else
            receiver.getKoin().scopeRegistry.rootScope.get(Recorder::class, qualifier, parameters)
    }
}
