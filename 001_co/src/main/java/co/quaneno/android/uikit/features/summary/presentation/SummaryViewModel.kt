/*
 * Loads a recorded or daily background measurement and turns it into the Compose states the
 * summary screen reads: the header card, the insights and gait lab lists, the partial result and
 * the hallway editor. Each load first gets the insights source and its motion data service on the
 * IO dispatcher, then runs its block. For recorded measurements, show finds the previous
 * measurement of the same type and the norm colour, then publishes the measurement on the main
 * thread. Builders turn parameters into unit-converted, rounded rows grouped by category. The
 * hallway length edit goes back to the Motion Lab and reloads, and STS edits leave as one-off
 * events on a buffered channel.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.getOr
import co.quaneno.android.core.insights.OSTInsight
import co.quaneno.android.core.insights.OSTInsightType
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.core.insights.OSTIntent
import co.quaneno.android.core.insights.OSTMotionDataService
import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.getInsights
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTResultState
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.components.OSTTabData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.features.summary.models.TugChairData
import co.quaneno.android.uikit.features.summary.models.TugComponentData
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.getNormColor
import co.quaneno.android.uikit.utils.roundValue
import co.quaneno.android.uikit.utils.toDisplayTime
import co.quaneno.android.uikit.utils.toLocalizedTimeString
import co.quaneno.android.uikit.utils.toMainParamTitle
import co.quaneno.android.uikit.utils.useImperialSystem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * The measurement summary: the main parameter card, the insights and gait lab tabs, and the edits
 * (tags, hallway length, deletion) that go back to the Motion Lab.
 */
class SummaryViewModel(
    internal val resourceProvider: ResourceProvider,
    internal val preferenceManager: CorePreferences,
) : ViewModel() {

    /** A gait lab parameter with what it is shown against; [GaitLabItemDataSortKeyComparator] orders them. */
    data class GaitLabItemData(val paramName: OSTParamName, val value: Float, val norm: OSTNorm, val metadata: OSTParameterMetadata)

    /**
     * The measurement and card start null and both lists start Loading, so the screen has
     * placeholders until a load sets them.
     */
    val motionMeasurement = mutableStateOf<OSTMotionMeasurement?>(null)
    val mainParamCardItem = mutableStateOf<MainParamItem?>(null)
    val isLoading = mutableStateOf(true)
    val insightsScreenState = mutableStateOf<SummaryListState>(SummaryListState.Insights.Loading)
    val gatLabScreenState = mutableStateOf<SummaryListState>(SummaryListState.GaitLab.Loading)
    val partialScreenState = mutableStateOf<SummaryListState?>(null)
    val hallwayState = mutableStateOf(HallwayState())

    /**
     * Buffered, so an event sent with trySend before the screen collects is held; receiveAsFlow
     * hands each event to only one collector.
     */
    private val _events = Channel<SummaryEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    /**
     * Set by show to the latest earlier measurement of the same type. previousMeasurementParams
     * reads its parameters, or an empty map when there is none.
     */
    internal var previousMeasurement: OSTMotionMeasurement? = null
    internal val previousMeasurementParams: Map<OSTParamName, Float>
        get() = previousMeasurement?.params.orEmpty()
    internal var measurementCircleColor: Color = Color.Gray
    /**
     * Set by load before any block runs; reading it earlier throws
     * UninitializedPropertyAccessException, and the same holds for insights.
     */
    internal lateinit var motionService: OSTMotionDataService

    internal lateinit var insights: OSTInsights

    /**
     * Resolved on each read: the active scope's Motion Lab first, else the SDK's through getOr
     * with null as the alternative, else null when neither exists.
     */
    private val motionLab: OSTMotionLab?
        get() = UiKitServiceLocator.activeScope?.getMotionLab()
            ?: UiKitServiceLocator.oneStepSdk?.getMotionLab()?.getOr(null as OSTMotionLab?)

    /**
     * Reads the measurement by id. If the read is not a success, or no Motion Lab exists, loading
     * ends on the main thread and both tabs show the no-insights error.
     */
    fun createSummaryItems(motionMeasurementId: String) = load {
        val measurement = (motionLab?.readSingleMotionMeasurement(motionMeasurementId) as? OSTResult.Success)?.data
        if (measurement != null) {
            // show runs first, so previousMeasurement, the circle colour and the measurement state
            // are already set when loadMeasurementSummaryById runs.
            show(measurement); loadMeasurementSummaryById(measurement)
        } else withContext(Dispatchers.Main) {
            isLoading.value = false
            insightsScreenState.value = SummaryListState.Insights.Error(noInsightsData())
            gatLabScreenState.value = SummaryListState.GaitLab.Error(noInsightsData())
        }
    }

    /**
     * Uses a measurement already in hand, with no read by id, but keeps the same order: show, then
     * the summary load.
     */
    fun createSummaryItems(measurement: OSTMotionMeasurement) = load {
        show(measurement)
        loadMeasurementSummary(measurement, measurement.id)
    }

    /**
     * A daily background measurement skips show, so previousMeasurement, the circle colour and
     * motionMeasurement keep their values from any earlier load.
     */
    fun createSummaryItems(dailyBackgroundMeasurement: OSTDailyBackgroundMeasurement) = load {
        updateWalkingSummary(dailyBackgroundMeasurement)
    }

    /** Reads the measurement again after an edit made elsewhere (the STS manual report). */
    fun reloadMeasurement() {
        // Does nothing until a measurement has been shown. Otherwise it repeats the full load by
        // id, show included, so the previous measurement and colour are worked out again.
        motionMeasurement.value?.id?.let { createSummaryItems(it) }
    }

    /** Reads the measurement again after its metadata was updated. */
    fun updateMotionMeasurement() = reloadMeasurement()

    fun deleteMotionMeasurement(motionMeasurementId: String) {
        motionLab?.deleteMotionMeasurement(motionMeasurementId)
    }

    fun isImperialSystem(): Boolean = preferenceManager.useImperialSystem()

    fun onGaitDataTabSelected() = Unit

    /**
     * Sends the shown measurement's id and its STS repetition count truncated to an Int (12.0
     * gives 12), or null when the parameter is absent. Nothing is sent without a shown
     * measurement, and trySend drops the event if the buffer is full.
     */
    fun onEditSts() {
        val measurement = motionMeasurement.value ?: return
        _events.trySend(SummaryEvent.EditStsRequested(measurement.id, measurement.params[OSTParamName.STS_REPETITION_COUNT]?.toInt()))
    }

    /**
     * The course length is shown and editable only for six minute walks. The unit label follows
     * the imperial preference, and the edit field starts from the stored length or empty. With no
     * measurement, both flags are false and the length is null.
     */
    fun updateHallwayState() {
        val measurement = motionMeasurement.value
        val courseLength = measurement?.metadata?.walkCourseLength
        hallwayState.value = hallwayState.value.copy(
            isSixMinuteWalk = measurement?.type == OSTActivityType.SIX_MINUTE_WALK,
            hallwayLength = courseLength?.length,
            hallwayUnitText = resourceProvider.getString(if (isImperialSystem()) R.string.unit_feet else R.string.unit_meters),
            showHallwayEdit = measurement?.type == OSTActivityType.SIX_MINUTE_WALK,
            editValue = courseLength?.length?.toString() ?: "",
        )
    }

    /**
     * Opening, closing and typing each clear editError, so an error stays only until the next
     * change; setHallwayEditError is the only place in this class that sets it.
     */
    fun showHallwayEditDialog() {
        hallwayState.value = hallwayState.value.copy(showEditDialog = true, editError = null)
    }

    fun hideHallwayEditDialog() {
        hallwayState.value = hallwayState.value.copy(showEditDialog = false, editError = null)
    }

    fun updateHallwayEditValue(value: String) {
        hallwayState.value = hallwayState.value.copy(editValue = value, editError = null)
    }

    fun setHallwayEditError(message: String) {
        hallwayState.value = hallwayState.value.copy(editError = message)
    }

    /**
     * The dialog closes before the update is launched. The length is stored as a course length in
     * the unit the imperial preference selects, and the measurement is then read again through a
     * new load.
     */
    fun updateSixMinuteWalkCourseLength(motionMeasurementId: String, length: Int) {
        hideHallwayEditDialog()
        viewModelScope.launch {
            motionLab?.updateMotionMeasurement(motionMeasurementId) {
                walkCourseLength = OSTWalkCourseLength.getWalkCourseLength(length, isImperialSystem())
            }
            reloadMeasurement()
        }
    }

    /**
     * Null when the motion data service finds no main parameter for the measurement.
     */
    internal fun computeMainParamValue(measurement: OSTMotionMeasurement): Float? =
        motionService.mainParam(measurement)?.value

    internal fun buildMainParamCardItem(
        measurement: OSTMotionMeasurement,
        mainParamValue: Float?,
        mainParamText: String,
        circleColor: Color,
    ): MainParamItem {
        // The summary tab is always first. The gait lab tab is added only when at least one
        // parameter has a norm, so showTabs is true only when both tabs exist.
        val tabs = buildList {
            add(OSTTabData(resourceProvider.getString(R.string.summary), 0, testTag = "summary_tab_summary"))
            if (measurement.params.any { motionService.getNormByName(it.key) != null }) {
                add(OSTTabData(resourceProvider.getString(R.string.gait_lab), 1, testTag = "summary_tab_gait"))
            }
        }
        val mainParamName = motionService.mainParam(measurement)?.key
        // Steps fall back from the metadata to the WALKING_STEPS parameter, then to 0, and
        // duration falls back to 0 seconds. The comment is the main parameter's display name, or
        // empty when there is no main parameter.
        return MainParamItem(
            title = measurement.timestamp.toMainParamTitle(),
            steps = measurement.metadata.steps ?: measurement.params[OSTParamName.WALKING_STEPS]?.toInt() ?: 0,
            duration = (measurement.metadata.seconds ?: 0).toDisplayTime(),
            durationUnits = resourceProvider.getString(R.string.walk_duration_unit),
            hasDescription = mainParamName != null,
            showsPercentSign = false,
            tabs = tabs,
            showTabs = tabs.size > 1,
            showTrashIcon = true,
            isPartialSuccess = measurement.resultState == OSTResultState.PARTIAL_ANALYSIS,
            mainParamValue = mainParamValue,
            comment = mainParamName?.let { motionService.getParameterMetadata(it).displayName } ?: "",
            pointCircleColor = circleColor,
            progress = 1f,
            mainParamText = mainParamText,
        )
    }

    /**
     * The TUG phase row, when present, comes first, followed by the insights sorted by rank. A
     * failed result adds no insights, so a failed result with a TUG item still gives Success with
     * one row, while one without a TUG item gives the no-insights error.
     */
    internal fun buildInsightsState(result: OSTResult<OSTInsightsData>, tugItem: TugComponentData?): SummaryListState {
        val items = listOfNotNull(tugItem?.let { SummaryScreenItem.TugSummaryComponentItem(it) }) +
            ((result as? OSTResult.Success)?.data?.insights?.sortedBy { it.rank }?.let { buildInsightsItems(it, this) } ?: emptyList())
        return if (items.isEmpty()) SummaryListState.Insights.Error(noInsightsData()) else SummaryListState.Insights.Success(items)
    }

    internal fun buildGaitLabState(params: Map<OSTParamName, Float>): SummaryListState {
        // Keeps only the parameters that have a norm. When none has one, the tab shows the error,
        // the same test that decides whether buildMainParamCardItem adds the gait lab tab.
        val norms = params.keys.mapNotNull { name -> motionService.getNormByName(name)?.let { name to it } }.toMap()
        return if (norms.isEmpty()) SummaryListState.GaitLab.Error(noInsightsData())
        else SummaryListState.GaitLab.Success(createGaitLabItems(norms, params))
    }

    /** Gait lab parameters under a title per category, in sort key order. */
    internal fun createGaitLabItems(norms: Map<OSTParamName, OSTNorm>, params: Map<OSTParamName, Float>): List<SummaryScreenItem> {
        // The previous measurement's time is formatted once and shared by every row; it is null
        // when there is no earlier measurement.
        val previousTime = previousMeasurement?.timestamp?.toLocalizedTimeString(resourceProvider.context)
        // getValue throws NoSuchElementException for a norm name missing from params.
        // buildGaitLabState avoids this by taking the norm names from the params' own keys.
        // groupBy keeps the sorted order, so categories appear in the order of their first sorted
        // item.
        return norms.map { (name, norm) -> GaitLabItemData(name, params.getValue(name), norm, motionService.getParameterMetadata(name)) }
            .sortedWith(GaitLabItemDataSortKeyComparator())
            .groupBy { it.metadata.category }
            .flatMap { (category, group) ->
                listOf(SummaryScreenItem.GaitLabCategoryItem(TextData(category, 20.sp, FontWeight.W700))) + group.map { item ->
                    val (value, norm) = adjustToImperialIfNeeded(item.value, item.norm, item.metadata)
                    // The current and previous values go through the same conversion and rounding,
                    // so both are in the same unit. The row takes the converted norm.
                    SummaryScreenItem.GaitLabItem(
                        value = roundValue(value, item.metadata, preferenceManager),
                        previousValue = previousMeasurementParams[item.paramName]?.let {
                            roundValue(adjustToImperialIfNeeded(it, item.norm, item.metadata).first, item.metadata, preferenceManager)
                        },
                        previousLocalizedTime = previousTime,
                        norm = norm ?: item.norm,
                        metaData = item.metadata,
                        units = unitsOf(item.metadata),
                    )
                }
            }
    }

    /** Distances and speeds in feet where the patient uses imperial units and the parameter has imperial units. */
    internal fun adjustToImperialIfNeeded(value: Float, norm: OSTNorm?, metadata: OSTParameterMetadata?): Pair<Float, OSTNorm?> {
        // Values pass through unchanged unless the imperial preference is on and the metadata has
        // imperial units. For example, 1.2 m/s becomes about 3.94, with a norm part of 0.8 to 1.0
        // scaled to about 2.62 to 3.28, and 50 cm becomes about 19.69. Other units keep factor 1
        // but still take the imperial unit name.
        if (!isImperialSystem() || metadata?.imperialUnits == null) return value to norm
        val factor = when (metadata.units) {
            "m", "m/s" -> 3.28084f
            "cm" -> 0.393701f
            else -> 1f
        }
        return value * factor to norm?.copy(
            units = metadata.imperialUnits,
            parts = norm.parts?.map { it.copy(start = it.start * factor, end = it.end * factor) }
        )
    }

    /** A daily walk score's colour on the walk score norm; gray without a score or a norm. */
    internal fun backgroundRecordCircleColor(walkScore: Float?): Color =
        walkScore?.let { score -> motionService.getNormByName(OSTParamName.WALKING_WALK_SCORE)?.let { score.getNormColor(it) } } ?: Color.Gray

    /**
     * The fall-risk and education types are checked before intent, so a fall-risk insight with a
     * GOOD intent still gets the attention icon. Intent comes before the trend type, so a BAD
     * trend gets the needs-attention icon.
     */
    internal fun toIcon(type: OSTInsightType, intent: OSTIntent?): Int = when {
        type == OSTInsightType.FALL_RISK -> R.drawable.attention
        type == OSTInsightType.EDUCATION -> R.drawable.education
        intent == OSTIntent.GOOD -> R.drawable.ic_like_stars
        intent == OSTIntent.BAD -> R.drawable.ic_needs_attention
        type == OSTInsightType.TREND -> R.drawable.ic_trend_up_stars
        else -> R.drawable.default_insight
    }

    /**
     * For example, STS_REPETITION_COUNT gives Sts repetition count; an insight with no parameter
     * gives an empty name.
     */
    internal fun defaultName(insight: OSTInsight): String =
        insight.paramName?.name?.lowercase()?.replace('_', ' ')?.replaceFirstChar { it.uppercase() } ?: ""

    /**
     * Uses the imperial units when the preference is on and the metadata has them, else the metric
     * units, else an empty string.
     */
    private fun unitsOf(metadata: OSTParameterMetadata): String =
        (if (isImperialSystem()) metadata.imperialUnits ?: metadata.units else metadata.units) ?: ""

    private fun noInsightsData() = EmptyStateData(
        icon = IconData(R.drawable.ic_message_alert),
        title = TextData(resourceProvider.getString(R.string.no_additional_insights), 28.sp, FontWeight.W700),
        description = TextData(resourceProvider.getString(R.string.you_did_great_we_encountered_a_problem_in_loading_additional_insights), 18.sp, FontWeight.W400),
    )

    private suspend fun show(measurement: OSTMotionMeasurement) {
        // Reads every measurement and keeps the latest one of the same type taken strictly before
        // this one. A failed read, or no earlier measurement, leaves it null.
        previousMeasurement = (motionLab?.readMotionMeasurements() as? OSTResult.Success)?.data
            ?.filter { it.type == measurement.type && it.timestamp.before(measurement.timestamp) }
            ?.maxByOrNull { it.timestamp }
        val mainParam = motionService.mainParam(measurement)
        // Gray when there is no main parameter or it has no norm; otherwise the value's colour on
        // that norm.
        measurementCircleColor = mainParam?.let { motionService.getNormByName(it.key) }
            ?.let { mainParam.value.getNormColor(it) }
            ?: Color.Gray
        // Only the published measurement moves to the main thread; previousMeasurement and the
        // colour are plain fields set on the IO dispatcher.
        withContext(Dispatchers.Main) { motionMeasurement.value = measurement }
    }

    private fun load(block: suspend () -> Unit) {
        // Runs on the IO dispatcher. With no insights source, the launch returns before any block
        // runs. If the motion data service result is not a success, the block is skipped and every
        // state keeps its value, loading included.
        viewModelScope.launch(Dispatchers.IO) {
            insights = UiKitServiceLocator.activeScope?.getInsights()
                ?: UiKitServiceLocator.oneStepSdk?.getInsights()?.getOr(null as OSTInsights?) ?: return@launch
            (insights.getMotionDataService() as? OSTResult.Success)?.data?.let { motionService = it; block() }
        }
    }
}

/** The phases of a Timed Up and Go from its parameters; null unless the analysis timed every phase. */
internal fun OSTMotionMeasurement.toTugItemOrNull(): TugComponentData? {
    // Every phase is required: the first missing one makes the whole function return null through
    // its elvis return. Only distance falls back, to 0, so a TUG with every timing but no distance
    // gives distance 0f.
    fun p(name: OSTParamName) = params[name]
    return TugComponentData(
        duration = p(OSTParamName.TUG_DURATION_SECONDS) ?: return null,
        forward = p(OSTParamName.TUG_FORWARD_SECONDS) ?: return null,
        turning = p(OSTParamName.TUG_TURNING_SECONDS) ?: return null,
        backward = p(OSTParamName.TUG_BACKWARD_SECONDS) ?: return null,
        chairData = TugChairData(p(OSTParamName.TUG_STANDING_SECONDS) ?: return null, p(OSTParamName.TUG_SITTING_SECONDS) ?: return null),
        turningToChair = p(OSTParamName.TUG_TURNING_TO_CHAIR_SECONDS) ?: return null,
        distance = p(OSTParamName.TUG_DISTANCE_METERS) ?: 0f,
    )
}

/** A main parameter value as the card shows it: seconds with one decimal, other values whole. */
internal fun computeMainParamText(type: OSTActivityType, value: Float?): String = when {
    // For example, a TUG value of 12.345 gives 12.3, with the decimal separator of
    // OSTTheme.effectiveLocale, while 72.6 for any other type rounds to 73. A null value gives an
    // empty string.
    value == null -> ""
    type == OSTActivityType.TUG -> String.format(OSTTheme.effectiveLocale, "%.1f", value)
    else -> value.roundToInt().toString()
}
