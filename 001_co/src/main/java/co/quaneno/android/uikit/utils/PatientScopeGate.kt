package co.quaneno.android.uikit.utils

import android.util.Log
import co.quaneno.android.core.OSTIdentificationState
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.uikit.di.UiKitServiceLocator

/**
 * Helper for activities that participate in the [PatientScopeRegistry] hand-off. An activity holds one
 * [PatientScopeGate], calls [onCreate] when it is created and [onDestroy] when it is destroyed. The gate keeps the
 * consumed token so the matching `release` happens only on the activity that resolved it.
 */
public class PatientScopeGate(
    private val registry: PatientScopeRegistryImpl = PatientScopeRegistry.instance,
) {

    /**
     * Non-null only when this gate resolved a token itself in onCreate, so only that activity
     * releases it.
     */
    private var token: String? = null

    /**
     * Consume the registry entry for [scopeToken] and make it the active scope on [UiKitServiceLocator]. Returns
     * `true` when the activity should proceed with its normal flow and `false` otherwise.
     */
    public fun onCreate(scopeToken: String?, identificationState: OSTIdentificationState?): Boolean {
        // consume does not remove the entry; it stays until released in onDestroy or until the TTL
        // evicts it.
        val scope: OSTPatientScope? = registry.consume(scopeToken)

        if (scope != null) {
            Log.d(TAG, "gate: scope token resolved, clinician mode active")
            UiKitServiceLocator.activeScope = scope
            token = scopeToken
            return true
        }

        if (UiKitServiceLocator.activeScope != null) {
            // Inherited from the parent activity; no token is kept, so onDestroy leaves it in place.
            Log.d(TAG, "gate: inherited activeScope from parent activity")
            return true
        }

        // Singleton mode  -- proceed iff the identification state allows it.
        Log.d(
            TAG,
            "gate: singleton mode fallback, tokenPresent=${scopeToken != null} " +
                "identificationState=$identificationState",
        )
        // A null state is treated like Unidentified: both stop the normal flow.
        return identificationState !is OSTIdentificationState.Unidentified &&
            identificationState != null
    }

    /** Release the registry token and clear the active scope on the activity that owns it. */
    public fun onDestroy(isFinishing: Boolean) {
        // A destroy that is not final, such as a configuration change, keeps the token and the
        // active scope in place.
        if (!isFinishing) return
        val token = this.token
        if (token != null) {
            registry.release(token)
            // The scope is cleared only by the gate that set it; an inherited scope is left for
            // its owner.
            UiKitServiceLocator.activeScope = null
        }
        this.token = null
    }

    private companion object {
        private const val TAG: String = "PatientScopeGate"
    }
}
