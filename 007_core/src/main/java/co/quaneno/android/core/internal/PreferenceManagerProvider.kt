/*
 * Acts as a deferred factory for PreferenceManager: it holds the component, qualifier and
 * parameters, and asks Koin for the instance only on invoke.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.utils.PreferenceManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PreferenceManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * Scope membership decides where the lookup runs: the component's own scope if it has one, or
     * else the root scope.
     */
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(PreferenceManager::class, qualifier, parameters)
    } else {
        component.getKoin().scopeRegistry.rootScope.get(
            PreferenceManager::class,
            qualifier,
            parameters
        )
    }
}
