/*
 * Loads motion measurements and daily background summaries from the SDK, for the active patient
 * scope when one is set, and turns them into screen states. The host calls the setters
 * (showCloseButton, setConfiguration, setPrimaryColor, includeBackgroundData) before setupToolBar
 * and the fetches, because those read the values at call time. fetchCareLog stores the sorted
 * measurements. publishInApp rebuilds the in-app state from them and the permission flag, and
 * setPermissionState republishes the same way. Navigation leaves as one-shot commands through a
 * buffered channel.
 */
package co.quaneno.android.uikit.features.carlog.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.getOr
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTMotionDataService
import co.quaneno.android.core.insights.getInsights
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.OSTMonitoring
import co.quaneno.android.core.monitoring.getMonitoring
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.carlog.models.BackgroundLogItemData
import co.quaneno.android.uikit.features.carlog.models.BackgroundScreenState
import co.quaneno.android.uikit.features.carlog.models.CarLogItemData
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.carlog.models.InAppScreenState
import co.quaneno.android.uikit.features.carlog.models.MeasurementItemData
import co.quaneno.android.uikit.features.carlog.models.NavigationCommand
import co.quaneno.android.uikit.features.carlog.models.NoticeCardData
import co.quaneno.android.uikit.features.carlog.models.NoticeCardType
import co.quaneno.android.uikit.features.carlog.models.PendingMeasurementItemData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.presentation.computeMainParamText
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.toDisplayTime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The care log: the patient's in-app measurements grouped by day, and (when asked for) the daily
 * walk scores of background monitoring grouped by month.
 */
class CareLogViewModel(
    private val resourceProvider: ResourceProvider,
) : ViewModel() {

    /**
     * Read when the empty state's record button is tapped, not when that state is built.
     */
    var recordingConfiguration: OSTRecordingConfiguration? = null
        private set
    /**
     * When false, the background state is set to null and fetchBackground does nothing.
     */
    private var includeBackgroundData = true
    private var showCloseButton = true
    private var permissionRequired = false
    /**
     * Unspecified until set. Each background day takes the color current at the moment
     * fetchBackground maps it.
     */
    private var primaryColor = Color.Unspecified
    /**
     * Null until the first successful read, and while it is null the in-app state stays Loading. A
     * failed later read keeps the previous list.
     */
    private var measurements: List<OSTMotionMeasurement>? = null
    /**
     * Supplies each analyzed item's main parameter. When it is null, items show the not-available
     * text.
     */
    private var motionService: OSTMotionDataService? = null

    private val _inAppState = MutableStateFlow<CarLogScreenState>(CarLogScreenState.Loading)
    val inAppState: StateFlow<CarLogScreenState> = _inAppState

    /**
     * Null means the background tab is turned off.
     */
    private val _backgroundScreenState = MutableStateFlow<CarLogScreenState?>(CarLogScreenState.Loading)
    val backgroundScreenState: StateFlow<CarLogScreenState?> = _backgroundScreenState

    val toolbarState = mutableStateOf<ToolBarData?>(null)

    /**
     * Each command reaches one collector once. trySend does not suspend the caller.
     */
    private val _navigationCommand = Channel<NavigationCommand>(Channel.BUFFERED)
    val navigationCommand = _navigationCommand.receiveAsFlow()

    /**
     * The active patient scope comes first, then the SDK's own lab. Null when neither is available
     * or the lookup fails.
     */
    private val motionLab: OSTMotionLab?
        get() = UiKitServiceLocator.activeScope?.getMotionLab()
            ?: UiKitServiceLocator.oneStepSdk?.getMotionLab()?.getOr(null as OSTMotionLab?)

    private val insights: OSTInsights?
        get() = UiKitServiceLocator.activeScope?.getInsights()
            ?: UiKitServiceLocator.oneStepSdk?.getInsights()?.getOr(null as OSTInsights?)

    /**
     * Taken from the SDK handle only; the patient scope is not consulted.
     */
    private val monitoring: OSTMonitoring?
        get() = UiKitServiceLocator.oneStepSdk?.getMonitoring()?.getOr(null as OSTMonitoring?)

    fun showCloseButton(show: Boolean) {
        showCloseButton = show
    }

    fun includeBackgroundData(include: Boolean) {
        includeBackgroundData = include
        if (!include) _backgroundScreenState.value = null
    }

    fun setConfiguration(configuration: OSTRecordingConfiguration?) {
        recordingConfiguration = configuration
    }

    fun setupToolBar(onBackClick: () -> Unit) {
        // Reads showCloseButton as it is now, so showCloseButton must be called first.
        toolbarState.value = if (showCloseButton) {
            ToolBarData(startIcon = IconData(icon = R.drawable.ic_close, onClick = onBackClick))
        } else null
    }

    fun setPrimaryColor(color: Color) {
        primaryColor = color
    }

    fun goToSummary(motionMeasurementId: String) {
        _navigationCommand.trySend(NavigationCommand.ToSummary(motionMeasurementId))
    }

    /** [isPermissionRequired]: activity recognition is still to be granted; the care log then offers the permission flow. */
    fun setPermissionState(isPermissionRequired: Boolean) {
        permissionRequired = isPermissionRequired
        // Rebuilds from the last loaded measurements; before the first load this does nothing.
        publishInApp()
    }

    fun fetchCareLog() {
        viewModelScope.launch {
            // A null motionLab leaves result null, which keeps the previous measurements below.
            val result = motionLab?.readMotionMeasurements()
            // Set before publishing, so the main parameters come from the new service.
            motionService = (insights?.getMotionDataService() as? OSTResult.Success)?.data
            // Newest first. For example, measurements stamped 10:00 and 12:00 publish as 12:00
            // then 10:00.
            measurements = (result as? OSTResult.Success)?.data?.sortedByDescending { it.timestamp } ?: measurements
            publishInApp()
        }
    }

    fun fetchBackground() {
        if (!includeBackgroundData) return
        viewModelScope.launch {
            // A missing monitoring handle or a failed call gives an empty list. That yields
            // Content with an empty map, not the Empty state.
            val days = (monitoring?.getDailySummaries() as? OSTResult.Success)?.data.orEmpty()
            // Sorting comes before grouping, and groupBy keeps the order in which keys first
            // appear. Months therefore run newest first, and so do the days within each month.
            _backgroundScreenState.value = BackgroundScreenState.Content(
                days.sortedByDescending { it.timestamp }
                    .groupBy { format("MMM yyyy", it.timestamp) }
                    .mapValues { (_, month) -> month.map { it.toLogItem() } }
            )
        }
    }

    private fun publishInApp() {
        val items = measurements ?: return
        val cards = if (permissionRequired) listOf(permissionCard()) else emptyList()
        // An empty list gets the Empty state with a record button. Both branches carry the
        // permission card when one is required.
        _inAppState.value = if (items.isEmpty()) {
            CarLogScreenState.Empty(
                title = TextData(resourceProvider.getString(R.string.cd_care_log_empty_icon)),
                iconData = IconData(icon = R.drawable.ic_walks),
                buttonData = BrandButtonData(
                    text = TextData(resourceProvider.getString(R.string.start_record)),
                    onClick = { _navigationCommand.trySend(NavigationCommand.ToRecordingFlow(recordingConfiguration)) }
                ),
                noticeCards = cards,
            )
        } else {
            // Keeps the newest-first order; grouping by day is left to the screen.
            InAppScreenState.Content(items.map { it.toItem() }, cards)
        }
    }

    /**
     * A new card is built on every publish, so its isVisible starts as true again each time.
     */
    private fun permissionCard() = NoticeCardData(
        type = NoticeCardType.Permission,
        textData = TextData(resourceProvider.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required)),
        button = BrandButtonData(
            text = TextData(resourceProvider.getString(R.string.grant_physical_activity_permission)),
            onClick = { _navigationCommand.trySend(NavigationCommand.ToPermissionFlow) }
        ),
    )

    private fun OSTMotionMeasurement.toItem(): CarLogItemData {
        val day = format("EEEE, d MMM yyyy", timestamp.time)
        val time = format("HH:mm", timestamp.time)
        val duration = metadata.seconds?.toDisplayTime() ?: ""
        // Any status other than ANALYZED becomes a pending row. A missing duration shows as an
        // empty string here, while analyzed rows keep null.
        if (status != OSTMotionMeasurement.MotionMeasurementStatus.ANALYZED) {
            return PendingMeasurementItemData(id, day, type, type.displayName, R.drawable.ic_walks, time, duration)
        }
        // When computeMainParamText returns empty, the main parameter falls back to the
        // not-available string. An assistive device or assistance level that does not convert
        // leaves its field null.
        return MeasurementItemData(
            id = id,
            day = day,
            type = type,
            title = type.displayName,
            time = time,
            icon = R.drawable.ic_walks,
            mainParam = computeMainParamText(type, motionService?.mainParam(this)?.value)
                .ifEmpty { resourceProvider.getString(R.string.not_available) },
            duration = metadata.seconds?.toDisplayTime(),
            tags = metadata.tags?.joinToString(", "),
            assistiveDevice = metadata.assistiveDevice?.let { OSTAssistiveDevice.toAssistiveDevice(it) }?.let { resourceProvider.getString(it.displayName) },
            levelOfAssistance = metadata.levelOfAssistance?.let { OSTLevelOfAssistance.toLevelOfAssistance(it) }?.let { resourceProvider.getString(it.displayName) },
            note = metadata.note,
            selfReport = metadata.selfReport,
        )
    }

    /**
     * A day without a walk score shows 0.
     */
    private fun OSTDailyBackgroundMeasurement.toLogItem() = BackgroundLogItemData(
        day = format("d", timestamp),
        value = parameters[OSTParamName.WALKING_WALK_SCORE] ?: 0f,
        color = primaryColor,
    )

    /**
     * Builds a formatter on every call using the kit's effective locale, so labels follow that
     * language.
     */
    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, OSTTheme.effectiveLocale).format(Date(millis))
}
