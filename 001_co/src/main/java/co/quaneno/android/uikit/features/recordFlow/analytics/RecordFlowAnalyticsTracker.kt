/*
 * Maps each user step of the recording flow to one fixed analytics event and hands it to the
 * host's handler through the private track helper. Nothing is kept between calls, so the methods
 * may run in any order. Activity types go out as serializedName, assistive device and footwear as
 * name, error types as upper-case codes, and balance conditions as their display line. Static
 * balance events carry a session uuid in place of an activity.
 */
package co.quaneno.android.uikit.features.recordFlow.analytics

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceCondition
import co.quaneno.android.uikit.features.tagging.models.Footwear

/** Turns what the user does in the recording flow into analytics events; properties that are null are left out. */
class RecordFlowAnalyticsTracker(private val analytics: OSTUIKitAnalyticsHandler) {

    private fun track(event: String, vararg properties: Pair<String, Any?>) {
        // mapNotNull drops pairs with a null value, and toMap keeps the last of any duplicate
        // keys. For example, track("x", "a" to 1, "b" to null) sends {a=1}.
        analytics.trackEvent(event, properties.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
    }

    /**
     * A null activity type yields null, so methods taking OSTActivityType? send their event
     * without an activity property.
     */
    private val OSTActivityType?.tag get() = this?.serializedName

    /**
     * With a null activity type this event goes out with no properties at all.
     */
    fun trackMeasurementStartScreen(activityType: OSTActivityType?) = track("measurement_start_screen", "activity" to activityType.tag)
    fun trackStartMeasurementClicked(activityType: OSTActivityType) = track("start_measurement_clicked", "activity" to activityType.tag)
    fun trackStartMeasurementNowClicked(activityType: OSTActivityType, remainingSeconds: Number?) =
        track("start_measurement_now_clicked", "activity" to activityType.tag, "remaining_seconds" to remainingSeconds)
    /**
     * prior_screen is non-null and so always sent.
     */
    fun trackMeasurementInstructionsScreen(activityType: OSTActivityType?, priorScreen: String) =
        track("measurement_instructions_screen", "activity" to activityType.tag, "prior_screen" to priorScreen)
    fun trackMeasurementCountdownScreen(activityType: OSTActivityType) = track("measurement_countdown_screen", "activity" to activityType.tag)
    /**
     * Elapsed time goes out as measurement_seconds, the same key the analyzing, still-analyzing
     * and error events use.
     */
    fun trackMeasurementStopClicked(activityType: OSTActivityType, elapsedSeconds: Number) =
        track("measurement_stop_clicked", "activity" to activityType.tag, "measurement_seconds" to elapsedSeconds)
    /**
     * measurement_seconds is dropped when null.
     */
    fun trackAnalyzingScreen(activityType: OSTActivityType, measurementSeconds: Number?) =
        track("analyzing_screen", "activity" to activityType.tag, "measurement_seconds" to measurementSeconds)
    /**
     * Uses the steps, measurement_seconds and perception_uuid keys that error_screen also uses;
     * each is dropped when null.
     */
    fun trackStillAnalyzingScreen(activity: OSTActivityType?, steps: Int?, measurementSeconds: Int?, perceptionUuid: String?) =
        track("still_analyzing_screen", "activity" to activity.tag, "steps" to steps, "measurement_seconds" to measurementSeconds, "perception_uuid" to perceptionUuid)
    fun trackSoundInstructionsScreen(activity: OSTActivityType?) = track("sound_instructions_screen", "activity" to activity.tag)
    fun trackWalkSelectDurationScreen(activity: OSTActivityType?) = track("walk_select_duration_screen", "activity" to activity.tag)
    /**
     * A null duration leaves only the activity property.
     */
    fun trackWalkDurationSelected(activity: OSTActivityType?, seconds: Int?) =
        track("walk_duration_selected", "activity" to activity.tag, "duration_seconds" to seconds)
    fun trackPreRecordingAssistiveDeviceScreen(activity: OSTActivityType?) = track("pre_recording_assistive_device_screen", "activity" to activity.tag)
    /**
     * Device and footwear go out by name, under the same keys submit_tags_clicked uses.
     */
    fun trackPreRecordingAssistiveDeviceSelected(activity: OSTActivityType?, device: OSTAssistiveDevice?) =
        track("pre_recording_assistive_device_selected", "activity" to activity.tag, "assistive_device" to device?.name)
    fun trackPreRecordingFootwearScreen(activity: OSTActivityType?) = track("pre_recording_footwear_screen", "activity" to activity.tag)
    fun trackPreRecordingFootwearSelected(activity: OSTActivityType?, footwear: Footwear?) =
        track("pre_recording_footwear_selected", "activity" to activity.tag, "footwear" to footwear?.name)
    fun trackPreTagScreen(activity: OSTActivityType?, screenName: String?) =
        track("pre_tag_screen", "activity" to activity.tag, "screen_name" to screenName)
    fun trackAddTagsScreen(activity: OSTActivityType?, postTaggingId: String?) =
        track("add_tags_screen", "activity" to activity.tag, "post_tagging_id" to postTaggingId)
    /**
     * The three trailing properties default to null and so are absent unless the caller passes
     * them.
     */
    fun trackSubmitTagsClicked(
        activity: OSTActivityType?,
        recordingMode: String?,
        postTaggingId: String?,
        assistiveDevice: OSTAssistiveDevice?,
        currentFootwear: Footwear?,
        handsUsedForSupport: String? = null,
        preTagScreenName: String? = null,
        preTagValues: String? = null,
    ) = track(
        "submit_tags_clicked", "activity" to activity.tag, "recording_mode" to recordingMode, "post_tagging_id" to postTaggingId,
        "assistive_device" to assistiveDevice?.name, "footwear" to currentFootwear?.name, "hands_used_for_support" to handsUsedForSupport,
        "pre_tag_screen_name" to preTagScreenName, "pre_tag_values" to preTagValues,
    )
    /**
     * entered is never null, so it is always sent. For example, entered false with null value and
     * unit leaves those two out.
     */
    fun trackHallwayLengthSubmitted(activityType: OSTActivityType, entered: Boolean, value: Int?, unit: String?) =
        track("hallway_length_submitted", "activity" to activityType.tag, "entered" to entered, "value" to value, "unit" to unit)
    fun trackShortHallwayPopupShown(activityType: OSTActivityType) = track("short_hallway_popup_shown", "activity" to activityType.tag)
    fun trackShortHallwayStartTestClicked(activityType: OSTActivityType) = track("short_hallway_start_test_clicked", "activity" to activityType.tag)
    fun trackShortHallwayEditClicked(activityType: OSTActivityType) = track("short_hallway_edit_clicked", "activity" to activityType.tag)
    fun trackBackClicked(screenName: String?, activityType: OSTActivityType?) =
        track("back_clicked", "screen_name" to screenName, "activity" to activityType.tag)
    /**
     * error_code and error_title go out exactly as given, not upper-cased.
     */
    fun trackExitClicked(screenName: String?, activityType: OSTActivityType?, errorCode: String?, errorTitle: String?) =
        track("exit_clicked", "screen_name" to screenName, "activity" to activityType.tag, "error_code" to errorCode, "error_title" to errorTitle)
    /**
     * Only error_type passes through canonicalErrorCode; error_code and error_message go out as
     * given.
     */
    fun trackErrorScreen(
        activityType: OSTActivityType?,
        errorType: String,
        measurementSeconds: Int?,
        currentSteps: Int?,
        perceptionUuid: String?,
        errorCode: String?,
        errorMessage: String?,
        screenName: String?,
    ) = track(
        "error_screen", "activity" to activityType.tag, "error_type" to canonicalErrorCode(errorType), "measurement_seconds" to measurementSeconds,
        "steps" to currentSteps, "perception_uuid" to perceptionUuid, "error_code" to errorCode, "error_message" to errorMessage, "screen_name" to screenName,
    )
    /**
     * error_type takes the same upper-case form as in error_screen, so both events report it
     * alike.
     */
    fun trackTryAgainClicked(activityType: OSTActivityType?, errorType: String, appSection: String?, screenName: String?) =
        track("try_again_clicked", "activity" to activityType.tag, "error_type" to canonicalErrorCode(errorType), "app_section" to appSection, "screen_name" to screenName)
    fun trackErrorContinueClicked(activity: OSTActivityType?, errorScreenType: String) =
        track("error_continue_clicked", "activity" to activity.tag, "error_type" to canonicalErrorCode(errorScreenType))
    /**
     * source is required here and on the manual-entry screen event, so it is always present.
     */
    fun trackEnterResultsManuallyClicked(activityType: OSTActivityType?, source: String) =
        track("enter_results_manually_clicked", "activity" to activityType.tag, "source" to source)
    fun trackEnterResultsManuallyScreen(activity: OSTActivityType?, source: String) =
        track("enter_results_manually_screen", "activity" to activity.tag, "source" to source)
    /**
     * value is a String here, unlike the Int value of hallway_length_submitted.
     */
    fun trackEnterResultsManuallySaveClicked(activity: OSTActivityType?, value: String) =
        track("enter_results_manually_save_clicked", "activity" to activity.tag, "value" to value)
    /**
     * Sends an empty property map.
     */
    fun trackGenericRecordingNoteAdded() = track("generic_recording_note_added")
    /**
     * Static balance events carry no activity; session_uuid groups them by session.
     */
    fun trackStaticBalanceConditionSetupScreen(conditionIndex: Int, sessionUuid: String) =
        track("static_balance_condition_setup_screen", "condition_index" to conditionIndex, "session_uuid" to sessionUuid)
    /**
     * The condition is sent as its display line, for example "Feet together · Eyes open · Firm"
     * for the default condition.
     */
    fun trackStaticBalanceConditionConfirmed(condition: OSTBalanceCondition, durationSeconds: Int, conditionIndex: Int, sessionUuid: String) =
        track(
            "static_balance_condition_confirmed", "condition" to condition.displayLine(), "duration_seconds" to durationSeconds,
            "condition_index" to conditionIndex, "session_uuid" to sessionUuid,
        )
    /**
     * condition_count is passed as given; nothing here counts conditions.
     */
    fun trackStaticBalanceAddCondition(conditionCount: Int, sessionUuid: String) =
        track("static_balance_add_condition", "condition_count" to conditionCount, "session_uuid" to sessionUuid)
    /**
     * record_another is non-null and so always sent.
     */
    fun trackStaticBalanceConditionChoice(recordAnother: Boolean, conditionCount: Int, sessionUuid: String) =
        track("static_balance_condition_choice", "record_another" to recordAnother, "condition_count" to conditionCount, "session_uuid" to sessionUuid)
    fun trackStaticBalanceNoteAdded(sessionUuid: String) = track("static_balance_note_added", "session_uuid" to sessionUuid)
    fun trackStaticBalanceFinished(conditionCount: Int, sessionUuid: String) =
        track("static_balance_finished", "condition_count" to conditionCount, "session_uuid" to sessionUuid)

    /**
     * uppercase() does not depend on locale, so a given error type maps to the same code on every
     * device.
     */
    companion object {
        /** The error code analytics report for an error screen type, e.g. "walk_short" → "WALK_SHORT". */
        fun canonicalErrorCode(errorType: String): String = errorType.uppercase()
    }
}
