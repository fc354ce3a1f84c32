package co.quaneno.android.core.common.data.datasources.remote.ktor

/**
 * "connect-as-user" may appear anywhere in the path; "connect" and "disconnect" must end it
 * exactly.
 */
fun isAuthEndpoint(path: String): Boolean {
    return path.endsWith("/connect") ||
            path.contains("/connect-as-user") ||
            path.endsWith("/disconnect")
}
