package co.quaneno.android.uikit.utils

/**
 * Stable `Modifier.testTag` identifiers. A test that finds a node by tag keeps working when Composable layouts
 * shift around: the tag is the contract, not the view hierarchy.
 *
 * Naming convention: snake_case, prefixed with the screen name (lowercase, e.g. `short_hallway_…`,
 * `measurement_…`).
 */
public object OSTTestTags {

    // Measurement screen
    public const val MEASUREMENT_START: String = "measurement_start"
    public const val MEASUREMENT_START_NOW: String = "measurement_start_now"
    public const val MEASUREMENT_SLIDE_TO_STOP: String = "measurement_slide_to_stop"
    /**
     * Tests look this node up by the string value, which does not follow the constant's
     * `measurement_` prefix, so keep the value exactly as is.
     */
    public const val MEASUREMENT_TIMER: String = "recording_timer"

    // Hallway length screen
    public const val HALLWAY_LENGTH_FIELD: String = "hallway_length_field"
    public const val HALLWAY_CONTINUE: String = "hallway_continue"
    public const val HALLWAY_CONTINUE_WITHOUT: String = "hallway_continue_without"

    // Short hallway info screen
    public const val SHORT_HALLWAY_START: String = "short_hallway_start"
    public const val SHORT_HALLWAY_EDIT: String = "short_hallway_edit"
    public const val SHORT_HALLWAY_DONT_SHOW: String = "short_hallway_dont_show"

    /**
     * These two use a `tag_` prefix instead of a screen name, and tests match on these exact
     * strings.
     */
    public const val TAG_USE_OF_HANDS: String = "tag_use_of_hands"
    public const val TAG_FINISH: String = "tag_finish"

    // Summary screen
    public const val SUMMARY_SCORE_RING: String = "summary_score_ring"
    public const val SUMMARY_TAB_HIGHLIGHTS: String = "summary_tab_highlights"
    public const val SUMMARY_TAB_GAIT: String = "summary_tab_gait"
    public const val SUMMARY_CLOSE: String = "summary_close"

    // Error screen
    public const val ERROR_TRY_AGAIN: String = "error_try_again"
    public const val ERROR_VIEW_INSTRUCTIONS: String = "error_view_instructions"
}
