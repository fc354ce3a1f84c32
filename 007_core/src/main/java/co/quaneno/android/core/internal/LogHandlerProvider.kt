/*
 * Resolves LogHandler lazily through Koin whenever invoked, choosing the lookup scope from the
 * kind of component it was given.
 */
package co.quaneno.android.core.internal

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class LogHandlerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(LogHandler::class, qualifier, parameters)
    } else {
        // This branch runs for a plain KoinComponent, which has no scope of its own, so the root
        // scope answers the lookup.
        component.getKoin().scopeRegistry.rootScope.get(
            LogHandler::class,
            qualifier,
            parameters
        )
    }
}
