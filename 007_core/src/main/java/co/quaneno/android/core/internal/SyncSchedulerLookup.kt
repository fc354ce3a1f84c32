/*
 * Fetches a SyncScheduler from Koin each time it is invoked and returns it as Any.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SyncSchedulerLookup(
    private val injectReceiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    override fun invoke(): Any {
        // Resolution happens when invoke runs, not at construction, so the definition only has to
        // exist by then; scoped receivers use their own scope and others use the root scope.
        return if (injectReceiver is KoinScopeComponent) {
            injectReceiver.scope.get<SyncScheduler>(qualifier, parameters)
        } else {
            injectReceiver.getKoin().scopeRegistry.rootScope.get<SyncScheduler>(qualifier, parameters)
        }
    }
}
