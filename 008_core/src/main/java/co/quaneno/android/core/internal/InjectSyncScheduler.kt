/*
 * Resolves a SyncScheduler from Koin, looking it up in the caller's own scope when it has one and
 * in the global root scope otherwise.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun KoinComponent.injectSyncScheduler(
    qualifier: Qualifier?,
    parameters: ParametersDefinition?,
): SyncScheduler =
    if (this is KoinScopeComponent) {
        scope.get(qualifier, parameters)
    } else {
        // Components without a scope share the root scope's definitions.
        getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
