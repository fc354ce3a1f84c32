package co.quaneno.android.core

/**
 * SDK state.
 */
sealed class OSTState {
    
    /** SDK has not been initialized yet */
    data object Uninitialized : OSTState()
    
    /** SDK is initialized, but not associated with a user */
    data object Ready : OSTState()
    
    /** A user has been identified */
    data class Identified(val userId: String) : OSTState()
    
    /** SDK encountered an error */
    data class Error(
        val code: Int,
        val message: String
    ) : OSTState()
}
