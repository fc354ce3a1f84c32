/*
 * Resolves a LogHandler from Koin on each invoke, passing on the stored qualifier and parameter
 * factory. A receiver that is a KoinScopeComponent is looked up in its own scope, and any other
 * receiver in the root scope.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.analytics.LogHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LogHandlerInjector (
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> Any) {
    /**
     * Returns Any, so callers cast the result to LogHandler.
     */
    override fun invoke(): Any {
        return if (receiver is KoinScopeComponent)
            receiver.scope.get(LogHandler::class, qualifier, parameters)
        else
            receiver.getKoin().scopeRegistry.rootScope.get(LogHandler::class, qualifier, parameters)
    }
}
