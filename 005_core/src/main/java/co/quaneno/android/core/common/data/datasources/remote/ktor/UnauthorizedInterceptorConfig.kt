/*
 * Holds the logger and notifier the plugin reads when it is installed.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.logging.OSTLogHandler

class UnauthorizedInterceptorConfig {
    lateinit var logger: OSTLogHandler
    lateinit var sessionExpiredNotifier: SessionExpiredNotifier
}
