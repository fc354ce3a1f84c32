/*
 * Resolves a WalksSyncScheduler from Koin each time it is invoked, passing on the stored qualifier
 * and parameter factory. The lookup uses the receiver's own scope if the receiver is a
 * KoinScopeComponent, and the root scope otherwise.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.WalksSyncScheduler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WalksSyncSchedulerInjector (
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> Any) {
    /**
     * Returns Any, so callers must cast the result to WalksSyncScheduler.
     */
    override fun invoke(): Any {
        return if (receiver is KoinScopeComponent)
            receiver.scope.get(WalksSyncScheduler::class, qualifier, parameters)
        else
            receiver.getKoin().scopeRegistry.rootScope.get(
                WalksSyncScheduler::class,
                qualifier,
                parameters
            )
    }
}
