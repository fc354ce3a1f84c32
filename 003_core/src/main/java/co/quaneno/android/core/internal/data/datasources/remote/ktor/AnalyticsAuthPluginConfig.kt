/*
 * Settings holder whose repository and logger must be assigned before being read, or Kotlin
 * throws; refreshBufferSeconds defaults to 5 * 60 = 300.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository

class AnalyticsAuthPluginConfig {
    lateinit var repository: AnalyticsCredentialsRepository
    lateinit var logger: OSTLogHandler
    var refreshBufferSeconds: Long = 5 * 60
}
