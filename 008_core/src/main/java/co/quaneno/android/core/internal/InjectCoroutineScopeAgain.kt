/*
 * Resolves a CoroutineScope from Koin just as injectCoroutineScope does, using the caller's scope
 * when present and the root scope otherwise.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun KoinComponent.injectCoroutineScopeAgain(
    qualifier: Qualifier?,
    parameters: ParametersDefinition?,
): CoroutineScope =
    if (this is KoinScopeComponent) {
        // A null qualifier matches by type alone.
        scope.get(qualifier, parameters)
    } else {
        getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
