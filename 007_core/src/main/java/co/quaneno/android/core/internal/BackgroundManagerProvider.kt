/*
 * Defers resolving BackgroundManager from Koin until the function is invoked. The result comes
 * back typed as Any, so callers must cast it.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.monitoring.BackgroundManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class BackgroundManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * A KoinScopeComponent supplies its own scope; otherwise the lookup goes to the Koin root
     * scope with the same qualifier and parameters.
     */
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(BackgroundManager::class, qualifier, parameters)
    } else {
        component.getKoin().scopeRegistry.rootScope.get(
            BackgroundManager::class,
            qualifier,
            parameters
        )
    }
}
