package co.quaneno.android.uikit.utils

import co.quaneno.android.core.OSTPatientScope

/**
 * Process-wide hand-off of `OSTPatientScope` between activities. Maps an opaque `String` token (a
 * `UUID.toString()`) to the scope, so only the token needs to cross an Intent boundary.
 *
 * Entries are released explicitly or evicted once they are older than the TTL of the underlying
 * [PatientScopeRegistryImpl].
 */
public object PatientScopeRegistry {

    /**
     * The shared [PatientScopeRegistryImpl] instance. Tests that need a fresh, isolated registry should instantiate
     * [PatientScopeRegistryImpl] directly rather than mutating this object.
     */
    public val instance: PatientScopeRegistryImpl = PatientScopeRegistryImpl()

    /** Convenience facade so callers can use the object without reaching through `instance`. */
    public fun register(scope: OSTPatientScope): String = instance.register(scope)

    /** Convenience facade for [PatientScopeRegistryImpl.consume]. */
    public fun consume(token: String?): OSTPatientScope? = instance.consume(token)

    /** Convenience facade for [PatientScopeRegistryImpl.release]. */
    public fun release(token: String?) {
        // A null or unknown token does nothing, so calling release more than once for the same
        // token is harmless.
        instance.release(token)
    }

    /** Current registry size. */
    public fun size(): Int = instance.size()
}
