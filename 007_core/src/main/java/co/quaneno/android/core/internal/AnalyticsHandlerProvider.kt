/*
 * Wraps a Koin lookup of AnalyticsHandler in a zero-argument function, so the lookup waits until
 * each call rather than running at construction.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.services.AnalyticsHandler

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class AnalyticsHandlerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    /**
     * Scope components resolve from their own scope and others from the root scope. Koin throws if
     * no definition matches the qualifier.
     */
    override fun invoke(): Any = if (component is KoinScopeComponent) {
        component.scope.get(AnalyticsHandler::class, qualifier, parameters)
    } else {
        component.getKoin().scopeRegistry.rootScope.get(
            AnalyticsHandler::class,
            qualifier,
            parameters
        )
    }
}
