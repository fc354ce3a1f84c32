/*
 * Each invocation fetches a WalkRepository from Koin, so this function object can be created
 * before any lookup happens.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.repository.WalkRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class WalkRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * Scoped components query their own scope; otherwise the root scope is used, and a missing
     * definition makes Koin throw.
     */
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(WalkRepository::class, qualifier, parameters)
    } else {
        component.getKoin().scopeRegistry.rootScope.get(
            WalkRepository::class,
            qualifier,
            parameters
        )
    }
}
