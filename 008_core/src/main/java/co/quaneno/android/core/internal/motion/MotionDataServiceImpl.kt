/*
 * Fetches the user's norms and parameter metadata once and uses them to classify motion
 * measurement values. Until initialize runs, norms and internalNorms are null, so norm-based calls
 * return null, and metadata comes from OSTParameterMetadata.defaultMap(). The two requests run at
 * the same time in networkScope under a mutex. A failed norms request leaves norms null, while a
 * failed metadata request falls back to the default map. Scores come from matching a value against
 * a norm's ranges, and isWithinNorms applies the separate green-system thresholds kept in
 * internalNorms.
 */
package co.quaneno.android.core.internal.motion

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.base
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.NormPart
import co.quaneno.android.core.external.models.OSTNorm
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.domain.GreenSystem
import co.quaneno.android.core.internal.data.domain.InternalNorm
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Maps the lowercase colour strings to DiscreteColor. Any other text, including different casing,
 * gives null.
 */
internal fun String.toDiscreteColor(): DiscreteColor? {
    return when (this) {
        "green" -> DiscreteColor.Green
        "yellow" -> DiscreteColor.Yellow
        "red" -> DiscreteColor.Red
        "dark_red" -> DiscreteColor.DarkRed
        else -> null
    }
}
/**
 * A missing rangeColors gives a norm with null units and parts, which the score functions treat as
 * having no ranges.
 */
internal fun InternalNorm.toPublicNorm(): OSTNorm = OSTNorm(rangeColors?.units, rangeColors?.parts)

/**
 * Turns an ISO yyyy-MM-dd birth date into whole years up to today. Period counts only completed
 * years, so a birthday still ahead this year is not counted. Blank or unparsable text gives null,
 * and initialize then falls back to the stored age.
 */
internal fun String?.toAgeOrNull(): Int? {
    if (this.isNullOrBlank()) return null
    return try {
        val localDate = LocalDate.parse(this, DateTimeFormatter.ISO_LOCAL_DATE)
        val age = Period.between(localDate, LocalDate.now()).years
        age
    } catch (ex: DateTimeParseException) {
        ex.printStackTrace()
        null
    }
}

/**
 * Abstract base implementation of [OSTMotionDataService].
 *
 */
internal abstract class MotionDataServiceImpl(
    internal val motionRepository: MotionRepository,
    internal val preferenceManager: PreferenceManager,
    private val networkScope: CoroutineScope,
    internal val logger: OSTLogHandler
): OSTMotionDataService {
    /** A tag used for logging messages associated with this service. */
    abstract val TAG: String
    /**
     * initMutex and the volatile isInitialized form a double check. The first test skips the lock
     * once loading is done, and the second stops a caller that waited on the lock from loading
     * again.
     */
    private val initMutex = Mutex()
    @Volatile
    private var isInitialized = false
    /**
     * Filled inside the norms request, before norms is assigned, and read by isWithinNorms.
     */
    internal var internalNorms: Map<OSTParamName, InternalNorm>? = null

    private var norms: Map<OSTParamName, OSTNorm>? = null
    val allNorms: Map<OSTParamName, OSTNorm>? get() = norms

    /**
     * Returns the defaults until initialize replaces them with the fetched map.
     */
    override fun getAllParametersMetadata(): Map<OSTParamName, OSTParameterMetadata> = paremeters

    /**
     * Picks the first parameter whose metadata is flagged as main for the measurement's base
     * activity, in the params map's order. Null means no parameter qualifies.
     */
    override fun mainParam(motionMeasurement: OSTMotionMeasurement): Map.Entry<OSTParamName, Float>? {
        return motionMeasurement.params.entries.firstOrNull { entry ->
            val meta = getParameterMetadata(entry.key)
            meta.isMainParam == true && meta.activity == motionMeasurement.type.base()
        }
    }
    suspend fun initialize() {
        logger.d(TAG, "initialize() on ${System.identityHashCode(this)}")

        if(isInitialized) return
        initMutex.withLock {
            if(!isInitialized) {
                // Both requests start before either is awaited, so they run at the same time.
                val normsDeferred = networkScope.async {
                    val sex = preferenceManager.sex
                    val dateOfBirth = preferenceManager.dateOfBirth
                    val age = dateOfBirth?.toAgeOrNull()
                    val requestAge = age ?: preferenceManager.age

                    val request = NormsRequest(
                        sex = sex,
                        age = requestAge,
                        surgery = preferenceManager.mainSurgeryInfo()
                    )

                    logger.d(TAG, "Requesting norms: $request")
                    when (val result = motionRepository.getNorms(request)) {
                        is OSTResult.Success -> {
                            internalNorms = result.data
                            result.data.map { it.key to it.value.toPublicNorm() }.toMap()
                        }
                        is OSTResult.Error -> {
                            logger.e(TAG, "Failed to load norms: ${result.exception}", result.exception)
                            null
                        }
                    }
                }
                val paramsDeferred = networkScope.async {
                    when (val result = motionRepository.getMetadata()) {
                        is OSTResult.Success -> {
                            result.data
                        }
                        is OSTResult.Error -> {
                            logger.e(TAG, "Failed to load parameters metadata: ${result.exception}", result.exception)
                            OSTParameterMetadata.defaultMap()
                        }
                    }
                }
                norms = normsDeferred.await()
                paremeters = paramsDeferred.await()
                // Set even when the norms request failed, so later initialize calls return at once
                // and do not request the norms again.
                isInitialized = true
            }
        }
    }

    override fun getNormByName(name: OSTParamName?): OSTNorm? = norms?.get(name)

    override fun isWithinNorms(param: OSTParamName, value: Float): Boolean? {
        // Returns null when norms are not loaded, the parameter has no green-system norms, or no
        // system is set.
        val greenSystemNorms = internalNorms?.get(param)?.greenSystemNorms ?: return null
        val system = greenSystemNorms.greenSystem ?: return null
        return when (system) {
            // Thresholds are inclusive: with above set to 10, a value of 10 is within norms. A
            // missing threshold gives null.
            GreenSystem.Above -> greenSystemNorms.above?.let { value >= it }
            GreenSystem.Below -> greenSystemNorms.below?.let { value <= it }
            // Inside uses a closed range: with [10, 20], both 10 and 20 are within norms. A list
            // that does not hold exactly two non-null bounds gives null and a warning.
            GreenSystem.Inside -> {
                val range = greenSystemNorms.inside
                val result = if (range != null) {
                    if (range.size == 2) {
                        val min = range[0]
                        val max = range[1]
                        if (min != null && max != null) {
                            value in min..max
                        } else null
                    } else {
                        logger.w(TAG, "Invalid range: expected a list with exactly two non-null elements.")
                        null
                    }
                } else null
                if (result != null) return result else {
                    logger.w(TAG, "Invalid range: expected a list with exactly two non-null elements.")
                    null
                }
            }
            // Outside negates the same closed range, so with [10, 20] the bounds 10 and 20 are not
            // within norms, while 9 and 21 are.
            GreenSystem.Outside -> {
                val range = greenSystemNorms.outside
                val result = if (range != null) {
                    if (range.size == 2) {
                        val min = range[0]
                        val max = range[1]
                        if (min != null && max != null) {
                            !(value in min..max)
                        } else null
                    } else {
                        logger.w(TAG, "Invalid range: expected a list with exactly two non-null elements.")
                        null
                    }
                } else null
                if (result != null) return result else {
                    logger.w(TAG, "Invalid range: expected a list with exactly two non-null elements.")
                    null
                }
            }
        }
    }

    /**
     * Starts as the default map so metadata lookups work before initialize finishes.
     */
    private var paremeters: Map<OSTParamName, OSTParameterMetadata> = OSTParameterMetadata.defaultMap()

    /**
     * Falls back to default metadata for a parameter absent from the map.
     */
    override fun getParameterMetadata(paramName: OSTParamName): OSTParameterMetadata {
        return paremeters.getOrDefault(paramName, OSTParameterMetadata.defaultMetadata(paramName))
    }

    /**
     * Calculates a discrete color score based on the main parameter of the motion measurement
     * and the provided value.
     * */
    override fun discreteScore(motionMeasurement: OSTMotionMeasurement, value: Float): DiscreteColor? {
        // Example with parts [0, 10) red and [10, 20] green: 5 gives red and 15 gives green. A
        // value of -1 falls back to red and 25 to green through outOfRangeDiscreteColor. A matched
        // part whose colour string is unknown also falls through to that fallback.
        val mainParam = mainParam(motionMeasurement)
        val norm = getNormByName(mainParam?.key) ?: return null
        return norm.parts?.firstOrNull { isValueInRange(it, value) }?.color?.toDiscreteColor()
            ?: outOfRangeDiscreteColor(value, norm)
    }

    /**
     * Unlike the measurement overload, a value outside every part gives null rather than the
     * colour of the nearest end.
     */
    override fun discreteScore(param: OSTParamName, value: Float): DiscreteColor? {
        val norm = getNormByName(param) ?: return null
        return norm.parts?.firstOrNull { isValueInRange(it, value) }?.color?.toDiscreteColor()
    }

    /** Checks if the given value falls within the specified range. */
    private fun isValueInRange(range: NormPart, value: Float): Boolean {
        // Each end is inclusive or exclusive on its own: with start 0 included and end 10
        // excluded, 0 matches and 10 does not.
        val startCondition = if (range.includeStart) value >= range.start else value > range.start
        val endCondition = if (range.includeEnd) value <= range.end else value < range.end
        return startCondition && endCondition
    }

    /**
     * Determines the [DiscreteColor] for a value that is either below the lowest range start
     * or above the highest range end.
     */
    private fun outOfRangeDiscreteColor(value: Float, norm: OSTNorm): DiscreteColor? {
        val parts = norm.parts.orEmpty()
        if (parts.isEmpty()) return null

        // The lowest part is chosen by start and the highest by end, and these may be the same
        // part.
        val lowest = parts.minBy { it.start }
        val highest = parts.maxBy { it.end }

        // A value equal to an excluded start also counts as below. A value that lies inside the
        // overall span but in a gap between parts reaches the final null.
        if (value < lowest.start || (value == lowest.start && !lowest.includeStart)) {
            return DiscreteColor.entries.firstOrNull { it.value == lowest.color }
        }
        if (value > highest.end || (value == highest.end && !highest.includeEnd)) {
            return DiscreteColor.entries.firstOrNull { it.value == highest.color }
        }
        return null
    }
}
