package co.quaneno.android.core.external.models.aggregate

/** What a request for stored records may narrow: how many, in which order, over which time range. */
interface TimedDataRequest : OSTDataRequest {
    val timeRangeFilter: OSTTimeRangeFilter?
}
