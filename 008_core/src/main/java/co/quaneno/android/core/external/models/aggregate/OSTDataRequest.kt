package co.quaneno.android.core.external.models.aggregate

// Common options of a data request
interface OSTDataRequest {
    /**
     * Every option is nullable, so an implementer may leave any of them unset.
     */
    val limit: Int?
    val order: Order?
    val activityType: String?
}
