/*
 * Reads analyzed background samples from Room and maps each to OSTBackgroundRecord. A null request
 * returns every sample; otherwise the time bounds, limit and order pick one of four DAO queries,
 * and null bounds are passed straight through.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.Order
import co.quaneno.android.core.internal.data.domain.asDomainModel

internal fun fetchBackgroundRecords(
    request: AggregatedTimedDataRequest?,
    dataSource: RoomLocalDataSource
): List<OSTBackgroundRecord> {
    if (request == null) return dataSource.analyzedBgSampleDao.getSamples().map { it.asDomainModel() }
    val startTime = request.timeRangeFilter?.startTime
    val endTime = request.timeRangeFilter?.endTime
    val limit = request.limit
    val order = request.order
    // Any order other than ASCENDING, including null, takes the descending query, so a request
    // with limit 10 and no order returns the descending variant.
    val samples = if (limit != null) {
        if (order == Order.ASCENDING) dataSource.analyzedBgSampleDao.getFilteredSamplesWithLimitAsc(
            startTime, endTime, limit.toInt()
        )
        else dataSource.analyzedBgSampleDao.getFilteredSamplesWithLimitDesc(
            startTime, endTime, limit.toInt()
        )
    } else {
        if (request.order == Order.ASCENDING) dataSource.analyzedBgSampleDao.getFilteredSamplesNoLimitAsc(
            startTime, endTime
        )
        else dataSource.analyzedBgSampleDao.getFilteredSamplesNoLimitDesc(
            startTime, endTime
        )
    }
    return samples.map { it.asDomainModel() }
}
