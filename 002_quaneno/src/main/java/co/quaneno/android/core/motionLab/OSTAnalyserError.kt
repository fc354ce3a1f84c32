/*
 * Five failure kinds, each with a required message. All but TooShort may also carry the causing
 * Throwable, which is null by default. Because the class is sealed, a when over it can cover every
 * case without else.
 */
package co.quaneno.android.core.motionLab

/** Why an upload or analysis failed. */
sealed class OSTAnalyserError {
    abstract val message: String

    data class General(val error: Throwable? = null, override val message: String) : OSTAnalyserError()
    data class NetworkError(val error: Throwable? = null, override val message: String) : OSTAnalyserError()
    data class ServerError(val error: Throwable? = null, override val message: String) : OSTAnalyserError()
    data class Timeout(val error: Throwable? = null, override val message: String) : OSTAnalyserError()
    data class TooShort(override val message: String) : OSTAnalyserError()
}
