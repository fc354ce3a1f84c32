/*
 * Supplies an OSTAnalyticsHandler from Koin as a no-argument function typed Any, so callers must
 * cast; the lookup runs on every invoke, not at construction.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AnalyticsHandlerLookup(private val owner: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> Any {
    override fun invoke(): Any {
        // Owners that implement KoinScopeComponent resolve through their own scope; every other
        // component uses the root scope.
        if (owner is KoinScopeComponent) {
            return owner.scope.get<OSTAnalyticsHandler>(qualifier = qualifier, parameters = parameters)
        } else {
            return owner.getKoin().scopeRegistry.rootScope.get<OSTAnalyticsHandler>(qualifier = qualifier, parameters = parameters)
        }
    }
}
