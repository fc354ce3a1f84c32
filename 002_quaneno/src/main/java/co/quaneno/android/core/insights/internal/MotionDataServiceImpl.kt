/*
 * Loads a patient's norms and parameter metadata once, then answers lookups from those cached
 * maps. `initialize` fetches both at the same time on the network scope, guarded by a mutex and a
 * double-checked flag. Until it finishes, norm lookups return null and `parameters` holds the
 * default map. `isWithinNorms` applies the internal green-system rule, and the `discreteScore`
 * overloads return the color of the norm part that holds a value. Load errors are logged and
 * replaced by null norms or default metadata.
 */
package co.quaneno.android.core.insights.internal

import co.quaneno.android.core.base
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.getOr
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.InsightsConfig
import co.quaneno.android.core.insights.OSTDiscreteColor
import co.quaneno.android.core.insights.OSTMotionDataService
import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTNormPart
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.toDiscreteColor
import co.quaneno.android.core.insights.data.domain.GreenSystem
import co.quaneno.android.core.insights.data.domain.InternalNorm
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MotionDataServiceImpl(
    private val motionIntelligenceRepository: MotionIntelligenceRepository,
    private val logger: OSTLogHandler,
    private val networkScope: CoroutineScope,
    private val config: InsightsConfig,
) : OSTMotionDataService {
    private val TAG = "MotionDataServiceImpl"
    private val initMutex = Mutex()

    /**
     * Volatile so that the unlocked check in initialize sees the write made by another coroutine
     * once it has finished.
     */
    @Volatile
    private var isInitialized = false
    /**
     * Raw norms that carry the green-system rules; null before initialization or when the norms
     * request failed.
     */
    private var internalNorms: Map<OSTParamName, InternalNorm>? = null
    private var norms: Map<OSTParamName, OSTNorm>? = null
    private var parameters: Map<OSTParamName, OSTParameterMetadata> = OSTParameterMetadata.defaultMap()

    val allNorms: Map<OSTParamName, OSTNorm>?
        get() = norms

    override fun getAllParametersMetadata(): Map<OSTParamName, OSTParameterMetadata> =
        parameters

    override fun getNormByName(name: OSTParamName?): OSTNorm? =
        name?.let { norms?.get(it) }

    /**
     * Returns the first params entry whose metadata marks it as main and whose activity equals the
     * base of the measurement type. If several entries qualify, the order of params decides; null
     * when none does.
     */
    override fun mainParam(motionMeasurement: OSTMotionMeasurement): Map.Entry<OSTParamName, Float>? =
        motionMeasurement.params.entries.firstOrNull {
            val meta = getParameterMetadata(it.key)
            meta.isMainParam == true &&
                meta.activity == motionMeasurement.type.base()
        }

    /**
     * Returns null when the parameter has no internal norm or its bound is missing or malformed.
     * For example, with Inside [2, 5] a value of 5 gives true, because Kotlin ranges include both
     * ends; Outside [2, 5] gives false for it.
     */
    override fun isWithinNorms(param: OSTParamName, value: Float): Boolean? {
        val normSystem = internalNorms?.get(param)?.greenSystemNorms
        val errorMessage = "Invalid range: expected a list with exactly two non-null elements."

        // The `return null` in the elvis leaves the whole function when no green system is known.
        return when (normSystem?.greenSystem ?: return null) {
            GreenSystem.Above -> normSystem.above?.let { value >= it }

            GreenSystem.Below -> normSystem.below?.let { value <= it }

            GreenSystem.Inside ->
                normSystem.inside
                    ?.let { range ->
                        if (range.size == 2) {
                            // Destructures the two list elements; either one may still be null.
                            val (min, max) = range
                            if (min != null && max != null) value in min..max else null
                        } else {
                            logger.w(TAG, errorMessage)
                            null
                        }
                    }
                    ?: run {
                        logger.w(TAG, errorMessage)
                        null
                    }

            GreenSystem.Outside ->
                normSystem.outside
                    ?.let { range ->
                        if (range.size == 2) {
                            val (min, max) = range
                            if (min != null && max != null) value !in min..max else null
                        } else {
                            logger.w(TAG, errorMessage)
                            null
                        }
                    }
                    ?: run {
                        logger.w(TAG, errorMessage)
                        null
                    }
        }
    }

    /**
     * Falls back to default metadata built for this name when the loaded map lacks it.
     */
    override fun getParameterMetadata(paramName: OSTParamName): OSTParameterMetadata =
        parameters.getOrDefault(paramName, OSTParameterMetadata.defaultMetadata(paramName))

    /**
     * Unlike the overload that takes a parameter name, this one falls back to
     * outOfRangeDiscreteColor when no part contains the value.
     */
    override fun discreteScore(motionMeasurement: OSTMotionMeasurement, value: Float): OSTDiscreteColor? {
        val param = mainParam(motionMeasurement)
        val norm = getNormByName(param?.key) ?: return null
        // If parts overlap, the first part that matches wins.
        val part = norm.parts?.firstOrNull { isValueInRange(it, value) }
        return part?.color?.toDiscreteColor() ?: outOfRangeDiscreteColor(value, norm)
    }

    override fun discreteScore(param: OSTParamName, value: Float): OSTDiscreteColor? {
        val norm = getNormByName(param) ?: return null
        val part = norm.parts?.firstOrNull { isValueInRange(it, value) }
        return part?.color?.toDiscreteColor()
    }

    suspend fun initialize(patientId: String) {
        logger.d(TAG, "initialize() on ${System.identityHashCode(this)}")
        // Fast path that skips the lock. It is checked again inside the lock because another
        // caller may have finished while this one waited.
        if (isInitialized) return

        initMutex.withLock {
            if (isInitialized) return

            // Both requests start before either is awaited, so they run concurrently.
            val normsDeferred = networkScope.async {
                logger.d(TAG, "Requesting norms")
                val norms = motionIntelligenceRepository.getNorms(patientId)
                if (norms is OSTResult.Error) {
                    logger.w(TAG, "Failed to load norms: ${norms.cause.message}")
                }
                // An error yields null norms, so getNormByName and both discreteScore overloads
                // then return null.
                norms.getOr(null)
            }

            val paramsDeferred = networkScope.async {
                val metadata = motionIntelligenceRepository.getMetadata(patientId)
                if (metadata is OSTResult.Error) {
                    logger.w(TAG, "Failed to load parameters metadata: ${metadata.cause.message}")
                }
                metadata.getOr(OSTParameterMetadata.defaultMap())
            }

            internalNorms = normsDeferred.await()
            norms = internalNorms?.mapValues { it.value.toPublicNorm() }
            parameters = paramsDeferred.await()
            // Assigned last, so the fast path skips only after all three fields are set. It is
            // also set when a request failed, so later calls do not retry.
            isInitialized = true
        }
    }

    /**
     * The include flags choose inclusive or exclusive bounds. With start 0 exclusive and end 10
     * inclusive, a value of 0 gives false and a value of 10 gives true.
     */
    private fun isValueInRange(part: OSTNormPart, value: Float): Boolean {
        val startCondition = if (part.includeStart) value >= part.start else value > part.start
        val endCondition = if (part.includeEnd) value <= part.end else value < part.end
        return startCondition && endCondition
    }

    /**
     * A value below the lowest start, or equal to it when that part excludes its start, takes that
     * part's color; above the highest end works the same way. A value in a gap between parts
     * returns null. With parts [0,10) and [10,20], -3 takes the first part's color and 25 the
     * second's.
     */
    private fun outOfRangeDiscreteColor(value: Float?, norm: OSTNorm): OSTDiscreteColor? = when {
        value == null -> null
        norm.parts.isNullOrEmpty() -> null

        value < norm.parts.minBy { it.start }.start || (
            value == norm.parts.minBy { it.start }.start &&
                !norm.parts
                    .minBy {
                        it.start
                    }.includeStart
            ) -> {
            // Finds the enum entry whose value equals the part's color and returns null if none
            // does.
            OSTDiscreteColor.entries.find {
                it.value ==
                    norm.parts
                        .minBy { minPart -> minPart.start }
                        .color
            }
        }

        value > norm.parts.maxBy { it.end }.end || (
            value == norm.parts.maxBy { it.end }.end &&
                !norm.parts
                    .maxBy {
                        it.end
                    }.includeEnd
            ) -> {
            OSTDiscreteColor.entries.find {
                it.value ==
                    norm.parts
                        .maxBy { maxPart -> maxPart.end }
                        .color
            }
        }

        else -> {
            null
        }
    }
}
