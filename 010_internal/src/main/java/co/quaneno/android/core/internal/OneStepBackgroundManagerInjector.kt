/*
 * Resolves a OneStepBackgroundManager from Koin each time it is invoked, passing on the stored
 * qualifier and parameter factory. The lookup uses the receiver's scope when the receiver is a
 * KoinScopeComponent, and Koin's root scope otherwise.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OneStepBackgroundManagerInjector (
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> Any) {
    /**
     * Returns Any, so callers must cast the result to OneStepBackgroundManager.
     */
    override fun invoke(): Any {
        return if (receiver is KoinScopeComponent)
            receiver.scope.get(OneStepBackgroundManager::class, qualifier, parameters)
        else
            receiver.getKoin().scopeRegistry.rootScope.get(
                OneStepBackgroundManager::class,
                qualifier,
                parameters
            )
    }
}
