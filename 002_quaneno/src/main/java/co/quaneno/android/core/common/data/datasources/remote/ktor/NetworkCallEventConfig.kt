/*
 * Holds a log handler, which must be assigned before it is read.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.logging.OSTLogHandler

class NetworkCallEventConfig {
    lateinit var logger: OSTLogHandler
}
