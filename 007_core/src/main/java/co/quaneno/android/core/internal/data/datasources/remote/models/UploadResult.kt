/*
 * Models an upload's outcome as a sealed set of cases, letting a when over UploadResult be
 * exhaustive without an else branch.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models

sealed interface UploadResult {
    /**
     * Defaults to null; only the cases that override it with a String constructor parameter report
     * a message.
     */
    val error: String?
        get() = null

    data object Success: UploadResult
    /**
     * Keeps the default null error, so its cause is read from throwable instead.
     */
    data class Failure(val throwable: Throwable): UploadResult

    data class RateLimit(override val error: String): UploadResult

    data class OneStepApiError(override val error: String): UploadResult

    data class AwsNetworkError(override val error: String): UploadResult

    data class Aws503(override val error: String): UploadResult

    data class Aws400(override val error: String): UploadResult

    data class ClientNetworkUnavailable(override val error: String): UploadResult

    data class ServerNetworkUnavailable(override val error: String): UploadResult

    data class FileNotFound(override val error: String): UploadResult

    data class FileTooBig(override val error: String): UploadResult

    data class CorruptedPerception(override val error: String): UploadResult

    data class OneStepApi409(override val error: String) : UploadResult
}
