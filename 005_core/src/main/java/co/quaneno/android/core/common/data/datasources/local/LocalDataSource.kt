/*
 * Merges the monitoring and motion lab local data source contracts into one interface.
 */
package co.quaneno.android.core.common.data.datasources.local

import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.motionLab.data.local.MotionLabLocalDataSource

interface LocalDataSource: MonitoringLocalDataSource, MotionLabLocalDataSource
