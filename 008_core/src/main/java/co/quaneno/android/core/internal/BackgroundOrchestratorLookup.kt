/*
 * Resolves a BackgroundOrchestrator from Koin on each invoke and returns it as Any; the qualifier
 * and the parameters factory pass through unchanged.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class BackgroundOrchestratorLookup(private val owner: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> Any {
    override fun invoke(): Any{
        // Scoped owners resolve from their own scope, others from the root scope.
        if (owner is KoinScopeComponent) {
            // Koin's get throws here if no matching definition is registered.
            return owner.scope.get<BackgroundOrchestrator>(qualifier = qualifier, parameters = parameters)
        } else {
            return owner.getKoin().scopeRegistry.rootScope.get<BackgroundOrchestrator>(qualifier = qualifier, parameters = parameters)
        }
    }
}
