/*
 * Resolves a CoroutineScope from Koin on each invocation, returning it typed as Any.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SecondCoroutineScopeLookup(
    private val injectReceiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any {
    override fun invoke(): Any {
        // It asks for the same CoroutineScope type as CoroutineScopeLookup, so the qualifier
        // passed in decides which binding is returned; scoped receivers search their own scope,
        // others the root scope.
        return if (injectReceiver is KoinScopeComponent) {
            injectReceiver.scope.get<CoroutineScope>(qualifier, parameters)
        } else {
            injectReceiver.getKoin().scopeRegistry.rootScope.get<CoroutineScope>(qualifier, parameters)
        }
    }
}
