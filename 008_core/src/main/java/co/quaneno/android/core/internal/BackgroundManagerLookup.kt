/*
 * A Koin lookup wrapped as a zero-argument function that returns an OSTBackgroundManager on each
 * call, handing the stored qualifier and parameters to whichever scope it resolves from.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.monitoring.OSTBackgroundManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BackgroundManagerLookup(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> OSTBackgroundManager {
    // Resolves from the component's own scope when it has one, otherwise from the root scope
    override fun invoke(): OSTBackgroundManager {
        // The safe cast gives null for a plain KoinComponent, and only that case falls through to
        // the root-scope branch.
        return (thisInject as? KoinScopeComponent)?.let {
            it.scope.get<OSTBackgroundManager>(qualifier, parameters)
        } ?: run {
            thisInject.getKoin().scopeRegistry.rootScope.get<OSTBackgroundManager>(qualifier, parameters)
        }
    }
}
