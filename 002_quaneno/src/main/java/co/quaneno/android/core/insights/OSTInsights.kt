package co.quaneno.android.core.insights

import co.quaneno.android.core.OSTResult

/** Insights domain. Obtained via OSTPatientScope.getInsights(). */
public interface OSTInsights {
    /**
     * Retrieves insights for a specific measurement.
     *
     * @param uuid Unique identifier of the measurement.
     * @return OSTInsightsData if successfully retrieved, or an OSTError otherwise.
     */
    public suspend fun getMeasurementInsights(uuid: String): OSTResult<OSTInsightsData>

    /**
     * Returns the Motion Data Service component that can fetch overall measurements for any date
     * range.
     *
     * @return A Motion Data Service component.
     */
    public suspend fun getMotionDataService(): OSTResult<OSTMotionDataService>
}
