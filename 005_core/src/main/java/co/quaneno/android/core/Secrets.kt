package co.quaneno.android.core

/**
 * Datadog credentials.
 */
object Secrets {

    /**
     * Datadog client token for release builds
     */
    const val DATA_DOG_CLIENT_TOKEN_RELEASE: String = "<DATADOG_CLIENT_TOKEN>"

    /**
     * Datadog client token for debug builds
     */
    const val DATA_DOG_CLIENT_TOKEN_DEBUG: String = "<DATADOG_CLIENT_TOKEN>"

    /**
     * Datadog application ID
     */
    const val DATA_DOG_APPLICATION_ID: String = "<DATADOG_APPLICATION_ID>"
}
