/*
 * Models the outcome of an upload as one success case, one case wrapping a thrown exception, and a
 * set of named failure cases that each carry an error message string. The base class exposes that
 * message through a nullable error property and builds a readable label for each case in toString.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models

internal sealed class UploadResult {
    data object Success : UploadResult()
    /**
     * Failure does not override error, so error stays null for it, and its label uses
     * throwable.message instead.
     */
    data class Failure(val throwable: Throwable): UploadResult()
    data class CorruptedPerception(override val error: String): UploadResult()
    data class FileNotFound(override val error: String): UploadResult()
    data class FileTooBig(override val error: String): UploadResult()
    data class FileTooSmall(override val error: String): UploadResult()
    data class RateLimit(override val error: String): UploadResult()
    data class OneStepApiError(override val error: String): UploadResult()
    data class AwsNetworkError(override val error: String): UploadResult()
    data class Aws503(override val error: String): UploadResult()
    data class Aws400(override val error: String): UploadResult()
    data class ClientNetworkUnavailable(override val error: String): UploadResult()
    data class ServerNetworkUnavailable(override val error: String): UploadResult()
    data class OneStepApi409(override val error: String): UploadResult()

    /**
     * This null default applies only to Success and Failure, because every other case overrides
     * error with a non-null string.
     */
    open val error: String?
        get() = null

    override fun toString(): String {
        // The when has no else branch, so adding a subclass without a matching branch here stops
        // compilation.
        return when(this) {
            is Success -> "Success"
            is Failure -> "Failure ${this.throwable.message}"
            is CorruptedPerception -> "CorruptedPerception: $error"
            is FileNotFound -> "FileNotFound: $error"
            is FileTooBig -> "FileTooBig: $error"
            is RateLimit -> "RateLimit: $error"
            is OneStepApiError -> "OneStepApiError: $error"
            is AwsNetworkError -> "AwsNetworkError: $error"
            is Aws503 -> "Aws503: $error"
            is Aws400 -> "Aws400: $error"
            is ClientNetworkUnavailable -> "ClientNetworkUnavailable: $error"
            is ServerNetworkUnavailable -> "ServerNetworkUnavailable: $error"
            is OneStepApi409 -> "OneStepApi409: $error"
            is FileTooSmall -> "FileTooSmall: $error"
        }
    }
}
