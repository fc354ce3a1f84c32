/*
 * Settings for UnauthorizedInterceptorPlugin. Both fields must be assigned when the plugin is
 * installed, because the plugin reads them immediately and an unset lateinit throws.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.logging.OSTLogHandler

class UnauthorizedInterceptorConfig {
    lateinit var sessionStateManager: SessionStateManager
    lateinit var logger: OSTLogHandler
}
