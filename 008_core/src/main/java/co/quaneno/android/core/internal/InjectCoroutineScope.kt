/*
 * Resolves a CoroutineScope from Koin, looking it up in the caller's own scope when it has one and
 * in the root scope otherwise.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun KoinComponent.injectCoroutineScope(
    qualifier: Qualifier?,
    parameters: ParametersDefinition?,
): CoroutineScope =
    if (this is KoinScopeComponent) {
        scope.get(qualifier, parameters)
    } else {
        // Components without a scope fall back to root-scope definitions.
        getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
