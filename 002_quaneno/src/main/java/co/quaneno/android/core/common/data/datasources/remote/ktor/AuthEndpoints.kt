package co.quaneno.android.core.common.data.datasources.remote.ktor

/**
 * "connect-as-user" may appear anywhere in the path; "connect" and "disconnect" must end it,
 * with or without the trailing slash the endpoints are called with.
 */
fun isAuthEndpoint(path: String): Boolean {
    return path.trimEnd('/').endsWith("/connect") ||
            path.contains("/connect-as-user") ||
            path.trimEnd('/').endsWith("/disconnect")
}
