/*
 * Carries the session manager, which must be set when installing the plugin.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

class AuthSuccessInterceptorConfig {
    lateinit var sessionStateManager: SessionStateManager
}
