/*
 * Resolves a DeviceInfoProvider from Koin each time it is invoked and forwards the stored
 * qualifier and parameter factory, either of which may be null. The scope used for the lookup
 * depends on the kind of injector.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OneStepCoreSdkDeviceInfoProviderProvider(
    private val injector: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    /**
     * The result is typed Any, so callers must cast it. Each call does a fresh Koin lookup, and
     * the definition decides whether that lookup yields a shared instance or a new one.
     */
    override fun invoke(): Any {
        // Scoped components resolve from their own scope, others from the root scope
        return when (injector) {
            is KoinScopeComponent -> {
                val scope = injector.scope
                scope.get(clazz = DeviceInfoProvider::class, qualifier, parameters)
            }
            else -> {
                val globalScope = injector.getKoin().scopeRegistry.rootScope
                globalScope.get(clazz = DeviceInfoProvider::class, qualifier, parameters)
            }
        }
    }
}
