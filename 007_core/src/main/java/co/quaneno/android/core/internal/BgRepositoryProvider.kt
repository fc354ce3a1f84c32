/*
 * Supplies a BgRepository on demand by running a Koin lookup every time the function is called,
 * never at construction.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.repository.BgRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class BgRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * A null qualifier and null parameters mean an unqualified lookup with no injected arguments.
     * Components that are not scope components read from the root scope.
     */
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(BgRepository::class, qualifier, parameters)
    } else {
        component.getKoin().scopeRegistry.rootScope.get(
            BgRepository::class,
            qualifier,
            parameters
        )
    }
}
