/*
 * Describes errors as a Type paired with a readable message. Most Type variants are singleton data
 * objects whose name getter returns a fixed uppercase code. ServerError and OSTMeasurement are
 * data classes that also carry a numeric code and a message, so two of them are equal only when
 * both fields match. Type is a plain interface, not sealed, so a `when` over it needs an else
 * branch.
 */
package co.quaneno.android.core

interface OSTError {
    val type: Type
    val message: String

    /**
     * Because the interface is open, other Type implementations can exist, and name is the only
     * member each must supply.
     */
    interface Type {
        val name: String

        data object MissingPermission : Type {
            override val name: String
                get() = "MISSING_PERMISSION"

        }

        data object NetworkError : Type {
            override val name: String
                get() = "NETWORK_ERROR"
        }

        data object NoGyroscope : Type {
            override val name: String
                get() = "NO_GYROSCOPE"
        }

        data object AlreadyInitialized : Type {
            override val name: String
                get() = "ALREADY_INITIALIZED"
        }

        data object NotInitialized : Type {
            override val name: String
                get() = "NOT_INITIALIZED"
        }

        data object NotIdentified : Type {
            override val name: String
                get() = "NOT_IDENTIFIED"
        }

        data object AlreadyIdentified : Type {
            override val name: String
                get() = "ALREADY_IDENTIFIED"
        }

        data object InvalidState : Type {
            override val name: String
                get() = "INVALID_STATE"
        }

        data object InvalidArgument : Type {
            override val name: String
                get() = "INVALID_ARGUMENT"
        }

        data object InvalidClientToken : Type {
            override val name: String
                get() = "INVALID_CLIENT_TOKEN"
        }

        data object VerificationFailed : Type {
            override val name: String
                get() = "VERIFICATION_FAILED"
        }

        data object SessionExpired : Type {
            override val name: String
                get() = "SESSION_EXPIRED"
        }

        data object NotFound : Type {
            override val name: String
                get() = "NOT_FOUND"
        }

        data object Timeout : Type {
            override val name: String
                get() = "TIMEOUT"
        }

        /**
         * name is SERVER_ERROR whatever the code, so callers that need the status must read code;
         * ServerError(500, null) and ServerError(404, null) share a name but are not equal.
         */
        data class ServerError(
            val code: Int,
            val message: String?
        ) : Type {
            override val name: String
                get() = "SERVER_ERROR"
        }

        /**
         * Unlike ServerError, message here cannot be null, so callers can always read it without a
         * null check.
         */
        data class OSTMeasurement(
            val code: Int,
            val message: String
        ) : Type {
            override val name: String
                get() = "OST_MEASUREMENT"
        }

        data object UserAborted : Type {
            override val name: String
                get() = "USER_ABORTED"
        }

        data object Unknown : Type {
            override val name: String
                get() = "UNKNOWN"
        }
    }
}
