/*
 * Builds fixed metadata for each measured parameter: the activity it belongs to, a display name,
 * metric and optional imperial unit labels, a category, a value range, a sort key, a
 * main-parameter flag and rounding settings. defaultMetadata turns one OSTParamName into a new
 * OSTParameterMetadata through a single when expression. defaultMap calls it once for each of 24
 * names, 23 walking names plus the balance composite score, and collects the results. Nothing is
 * cached or shared between calls, so both functions return new objects every time and can be
 * called in any order.
 */
package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName

/**
 * Immutable value holder; being a data class, two instances are equal when every field matches, so
 * entries built by separate defaultMetadata calls for the same name compare equal. Nullable fields
 * mark absent data: units is null for unitless scores, imperialUnits only appears on length,
 * distance and speed entries, and lowRange, highRange and roundDigits are null together on five
 * walking entries. isMainParam has three states: true, an explicit false, or the default null.
 */
data class OSTParameterMetadata(
    val activity: OSTActivityType,
    val displayName: String,
    val units: String?,
    val imperialUnits: String? = null,
    val category: String,
    val lowRange: Float?,
    val sortKey: Float? = null,
    val isMainParam: Boolean? = null,
    val highRange: Float?,
    val roundDigits: Float?,
    val imperialRoundDigits: Float? = null,
) {
    /**
     * Holds only factory functions and no stored state, so callers reach them through the class
     * name without an instance.
     */
    companion object {
        /**
         * Returns the metadata for the walking parameters plus the balance composite score only.
         * The TUG, STS, range-of-motion, six-minute-walk, walking step count and the four balance
         * sub-score names have no key here, so looking them up in this map gives null, and callers
         * need defaultMetadata for them.
         */
        fun defaultMap(): Map<OSTParamName, OSTParameterMetadata> {
            // Each key appears once and is paired with defaultMetadata of that same key, so map
            // values always agree with direct lookups. mapOf keeps the listed order when iterated,
            // and that order is not sortKey order: cadence (key 20) comes first, while walk score
            // (key 10) comes twentieth.
            return mapOf(
                OSTParamName.WALKING_CADENCE to defaultMetadata(OSTParamName.WALKING_CADENCE),
                OSTParamName.WALKING_VELOCITY to defaultMetadata(OSTParamName.WALKING_VELOCITY),
                OSTParamName.WALKING_DOUBLE_SUPPORT to defaultMetadata(OSTParamName.WALKING_DOUBLE_SUPPORT),
                OSTParamName.WALKING_STANCE to defaultMetadata(OSTParamName.WALKING_STANCE),
                OSTParamName.WALKING_STANCE_ASYMMETRY to defaultMetadata(
                    OSTParamName.WALKING_STANCE_ASYMMETRY
                ),
                OSTParamName.WALKING_STRIDE_LENGTH to defaultMetadata(OSTParamName.WALKING_STRIDE_LENGTH),
                OSTParamName.WALKING_STEP_LENGTH to defaultMetadata(OSTParamName.WALKING_STEP_LENGTH),
                OSTParamName.WALKING_STEP_LENGTH_LEFT to defaultMetadata(
                    OSTParamName.WALKING_STEP_LENGTH_LEFT
                ),
                OSTParamName.WALKING_STEP_LENGTH_RIGHT to defaultMetadata(
                    OSTParamName.WALKING_STEP_LENGTH_RIGHT
                ),
                OSTParamName.WALKING_STEP_LENGTH_DIFF to defaultMetadata(
                    OSTParamName.WALKING_STEP_LENGTH_DIFF
                ),
                OSTParamName.WALKING_STEP_LENGTH_ASYMMETRY to defaultMetadata(
                    OSTParamName.WALKING_STEP_LENGTH_ASYMMETRY
                ),
                OSTParamName.WALKING_CONSISTENCY to defaultMetadata(OSTParamName.WALKING_CONSISTENCY),
                OSTParamName.WALKING_HIP_RANGE to defaultMetadata(OSTParamName.WALKING_HIP_RANGE),
                OSTParamName.WALKING_BASE_WIDTH to defaultMetadata(OSTParamName.WALKING_BASE_WIDTH),
                OSTParamName.WALKING_DOUBLE_SUPPORT_ASYMMETRY to defaultMetadata(OSTParamName.WALKING_DOUBLE_SUPPORT_ASYMMETRY),
                OSTParamName.WALKING_SINGLE_SUPPORT_LEFT to defaultMetadata(
                    OSTParamName.WALKING_SINGLE_SUPPORT_LEFT
                ),
                OSTParamName.WALKING_SINGLE_SUPPORT_RIGHT to defaultMetadata(
                    OSTParamName.WALKING_SINGLE_SUPPORT_RIGHT
                ),
                OSTParamName.WALKING_STANCE_RIGHT to defaultMetadata(OSTParamName.WALKING_STANCE_RIGHT),
                OSTParamName.WALKING_STANCE_LEFT to defaultMetadata(OSTParamName.WALKING_STANCE_LEFT),
                OSTParamName.WALKING_WALK_SCORE to defaultMetadata(OSTParamName.WALKING_WALK_SCORE),
                OSTParamName.WALKING_DISTANCE to defaultMetadata(OSTParamName.WALKING_DISTANCE),
                OSTParamName.WALKING_CADENCE_VARIABILITY to defaultMetadata(OSTParamName.WALKING_CADENCE_VARIABILITY),
                OSTParamName.WALKING_VELOCITY_VARIABILITY to defaultMetadata(OSTParamName.WALKING_VELOCITY_VARIABILITY),
                OSTParamName.BALANCE_SENSORY_COMPOSITE_SCORE to defaultMetadata(OSTParamName.BALANCE_SENSORY_COMPOSITE_SCORE),
            )
        }

        /**
         * Maps one parameter name to its fixed metadata, building a new instance on every call.
         * Values are chosen per name here rather than computed, so changing a range, label or sort
         * position means editing the matching branch.
         */
        fun defaultMetadata(paramName: OSTParamName) : OSTParameterMetadata {
            // The when is used as the return value and has no else branch, so it compiles only
            // when every OSTParamName case has a branch. Adding a new name there therefore forces
            // a matching entry here.
            return when (paramName) {
                // The sortKey of 20 follows walk score (10), and the 20 to 140 steps/minute range
                // spans 120 units.
                OSTParamName.WALKING_CADENCE -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step rate",
                    units = "steps/minute",
                    category = "general",
                    lowRange = 20f,
                    highRange = 140f,
                    roundDigits = 1f,
                    sortKey = 20f,
                )
                // The range runs from 0 to 7 %, which is much narrower than the 0 to 31 % set for
                // speed variability.
                OSTParamName.WALKING_CADENCE_VARIABILITY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step rate variability",
                    units = "%",
                    category = "general",
                    lowRange = 0f,
                    highRange = 7f,
                    roundDigits = 1f,
                    sortKey = 21f,
                )
                // This is the only walking entry whose lowRange is a fraction (0.1) and not a
                // whole number. Its imperial label is "feet/s", so callers switching units get a
                // speed label and not "feet".
                OSTParamName.WALKING_VELOCITY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Velocity",
                    units = "m/s",
                    imperialUnits = "feet/s",
                    category = "general",
                    lowRange = 0.1f,
                    highRange = 2f,
                    roundDigits = 1f,
                    sortKey = 30f,
                )
                // sortKey 31 places speed variability just after velocity (30), as step rate
                // variability (21) follows step rate (20).
                OSTParamName.WALKING_VELOCITY_VARIABILITY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Speed variability",
                    units = "%",
                    category = "general",
                    lowRange = 0f,
                    highRange = 31f,
                    roundDigits = 1f,
                    sortKey = 31f,
                )
                // The units are null because the value is a unitless score. The roundDigits of 0
                // matches walk score, while most other walking entries use 1.
                OSTParamName.WALKING_CONSISTENCY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Consistency",
                    units = null,
                    category = "general",
                    lowRange = 40f,
                    highRange = 100f,
                    roundDigits = 0f,
                    sortKey = 40f,
                )
                // The 40 to 160 cm range is exactly twice the 20 to 80 cm range given to each
                // single step length below, in line with a stride spanning two steps.
                OSTParamName.WALKING_STRIDE_LENGTH -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Stride length",
                    units = "cm",
                    imperialUnits = "inch",
                    category = "spatial",
                    lowRange = 40f,
                    highRange = 160f,
                    roundDigits = 0f,
                    sortKey = 50f,
                )
                // Left uses sortKey 80 and right uses 70, so in ascending key order the right step
                // length comes first. Single support and stance order these the other way round,
                // left before right.
                OSTParamName.WALKING_STEP_LENGTH_LEFT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step length left",
                    units = "cm",
                    imperialUnits = "inch",
                    category = "spatial",
                    lowRange = 20f,
                    highRange = 80f,
                    roundDigits = 1f,
                    sortKey = 80f,
                )
                // With sortKey 70 it sits between the plain step length (60) and the left step
                // length (80).
                OSTParamName.WALKING_STEP_LENGTH_RIGHT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step length right",
                    units = "cm",
                    imperialUnits = "inch",
                    category = "spatial",
                    lowRange = 20f,
                    highRange = 80f,
                    roundDigits = 1f,
                    sortKey = 70f,
                )
                // Its sortKey of 100 places it after double support asymmetry (85), even though
                // that entry belongs to a temporal category and this one is spatial.
                OSTParamName.WALKING_STEP_LENGTH_ASYMMETRY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step length asymmetry",
                    units = "%",
                    category = "spatial",
                    lowRange = 0f,
                    highRange = 20f,
                    roundDigits = 1f,
                    sortKey = 100f,
                )
                // The range starts at 0 cm, unlike stride and step lengths, whose ranges start at
                // 40 and 20 cm.
                OSTParamName.WALKING_BASE_WIDTH -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Base width",
                    units = "cm",
                    imperialUnits = "inch",
                    category = "spatial",
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f,
                    sortKey = 110f,
                )
                // The 20 to 55 % range overlaps the 10 to 50 % range given to each single support
                // side.
                OSTParamName.WALKING_DOUBLE_SUPPORT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Double support",
                    units = "%",
                    category = "temporal",
                    lowRange = 20f,
                    highRange = 55f,
                    roundDigits = 1f,
                    sortKey = 120f,
                )
                // The sortKey of 150 follows single support left (140), so left comes before right
                // here, the reverse of the step length pair.
                OSTParamName.WALKING_SINGLE_SUPPORT_RIGHT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Single support right",
                    units = "%",
                    category = "temporal",
                    lowRange = 10f,
                    highRange = 50f,
                    roundDigits = 1f,
                    sortKey = 150f,
                )
                // The range and rounding are identical to the right side; only the name and
                // sortKey differ.
                OSTParamName.WALKING_SINGLE_SUPPORT_LEFT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Single support left",
                    units = "%",
                    category = "temporal",
                    lowRange = 10f,
                    highRange = 50f,
                    roundDigits = 1f,
                    sortKey = 140f,
                )
                // The sortKey of 180 follows stance left (170), and the two share the 15 to 100 %
                // range.
                OSTParamName.WALKING_STANCE_RIGHT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Stance right",
                    units = "%",
                    category = "temporal",
                    lowRange = 15f,
                    highRange = 100f,
                    roundDigits = 1f,
                    sortKey = 180f,
                )
                // The upper bound of 100 % is the widest any percentage entry gets in this
                // function.
                OSTParamName.WALKING_STANCE_LEFT -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Stance left",
                    units = "%",
                    category = "temporal",
                    lowRange = 15f,
                    highRange = 100f,
                    roundDigits = 1f,
                    sortKey = 170f,
                )
                // The 0 to 20 % range matches step length asymmetry, so both asymmetry measures
                // share the same scale.
                OSTParamName.WALKING_STANCE_ASYMMETRY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Stance asymmetry",
                    units = "%",
                    category = "temporal",
                    lowRange = 0f,
                    highRange = 20f,
                    roundDigits = 1f,
                    sortKey = 190f,
                )
                // Range and rounding are null while this entry is still included in defaultMap, so
                // anything reading ranges from that map must handle nulls for this key and four
                // others: step length, step length difference, hip range and double support
                // asymmetry.
                OSTParamName.WALKING_STANCE -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Stance",
                    units = "%",
                    category = "temporal",
                    sortKey = 200f,
                    lowRange = null,
                    highRange = null,
                    roundDigits = null
                )

                // The sortKey of 60 is shared with step length difference, so a sort by key alone
                // does not decide which of the two comes first.
                OSTParamName.WALKING_STEP_LENGTH -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step Length",
                    units = "cm",
                    imperialUnits = "inch",
                    category = "Spatial",
                    sortKey = 60f,
                    lowRange = null,
                    highRange = null,
                    roundDigits = null
                )

                // The unit is "%", although the display name speaks of a difference in length, and
                // there is no imperial label.
                OSTParamName.WALKING_STEP_LENGTH_DIFF -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Step Length Difference",
                    units = "%",
                    category = "Spatial",
                    sortKey = 60f,
                    lowRange = null,
                    highRange = null,
                    roundDigits = null
                )

                // The category "Range of Motion" is used by this entry only. Its degree unit has
                // no imperial counterpart, since imperialUnits keeps its default of null.
                OSTParamName.WALKING_HIP_RANGE -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Hip range",
                    units = "°",
                    category = "Range of Motion",
                    sortKey = 210f,
                    lowRange = null,
                    highRange = null,
                    roundDigits = null
                )

                // The sortKey of 85 falls between step length left (80) and step length asymmetry
                // (100), away from the other temporal entries, which run from 120 to 200.
                OSTParamName.WALKING_DOUBLE_SUPPORT_ASYMMETRY -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Double Support Asymmetry",
                    units = "%",
                    category = "Temporal",
                    sortKey = 85f,
                    lowRange = null,
                    highRange = null,
                    roundDigits = null
                )

                // This is the only walking entry in defaultMap with isMainParam true, and its
                // sortKey of 10 is the lowest among the walking entries that set one.
                OSTParamName.WALKING_WALK_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Walk score",
                    units = null,
                    category = "general",

                    lowRange = 30f,
                    highRange = 100f,
                    roundDigits = 0f,
                    sortKey = 10f,
                    isMainParam = true,
                )

                // No sortKey is given, so it stays null. The 0 to 10000 range reads as metres,
                // with "feet" as the imperial label.
                OSTParamName.WALKING_DISTANCE -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Distance",
                    units = "m",
                    imperialUnits = "feet",
                    category = "general",

                    lowRange = 0f,
                    highRange = 10000f,
                    roundDigits = 1f,
                )

                // highRange is Float.MAX_VALUE, so every finite step count lies within the range.
                // This name is absent from defaultMap, and it shares sortKey 10 with walk score.
                OSTParamName.WALKING_STEPS -> OSTParameterMetadata(
                    activity = OSTActivityType.WALK,
                    displayName = "Steps",
                    units = null,
                    category = "general",

                    lowRange = 0f,
                    highRange = Float.MAX_VALUE,
                    roundDigits = 0f,
                    sortKey = 10f,
                    isMainParam = false,
                )

                // sortKey 0 puts it ahead of the four balance sub-scores, which use keys 11 to 14.
                // It is rounded with 1 while those sub-scores use 0.
                OSTParamName.BALANCE_SENSORY_COMPOSITE_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.BALANCE_TEST,
                    displayName = "Sensory Composite Score",
                    units = null,
                    category = "",
                    sortKey = 0f,
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 100f,
                    roundDigits = 1f
                )

                // None of the TUG entries sets a sortKey, so all of them leave it null, and all
                // are flagged as main parameters with the same 0 to 50 second range.
                OSTParamName.TUG_DURATION_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "duration",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // The range of 0 to 30 and the roundDigits of 0 suit a whole count; the unit
                // string repeats the display name.
                OSTParamName.STS_REPETITION_COUNT -> OSTParameterMetadata(
                    activity = OSTActivityType.STS,
                    displayName = "repetitions",
                    units = "repetitions",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 30f,
                    roundDigits = 0f
                )


                // The range runs from -100 to 100, so it accepts signed angles and spans 200
                // degrees. Every range-of-motion entry below uses the same range.
                OSTParamName.RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This uses the same range, rounding and main flag as the TUG duration, and only
                // the display name differs.
                OSTParamName.TUG_FORWARD_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "forward",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // This follows the same settings as the other TUG time phases.
                OSTParamName.TUG_BACKWARD_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "backward",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // This follows the same settings as the other TUG time phases.
                OSTParamName.TUG_SITTING_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "sitting",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // This follows the same settings as the other TUG time phases.
                OSTParamName.TUG_STANDING_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "standing",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // This follows the same settings as the other TUG time phases.
                OSTParamName.TUG_TURNING_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "turning",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // The display name is the only field that tells it apart from the plain turning
                // phase.
                OSTParamName.TUG_TURNING_TO_CHAIR_SECONDS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "turning to chair",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // It gives metres with no imperialUnits, unlike the six-minute-walk distance,
                // which also offers feet. The 0 to 50 range is copied from the TUG time entries.
                OSTParamName.TUG_DISTANCE_METERS -> OSTParameterMetadata(
                    activity = OSTActivityType.TUG,
                    displayName = "distance",
                    units = "m",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // The percentage uses the 0 to 50 range shared by most STS entries, not the 0 to
                // 30 range of the repetition count.
                OSTParamName.STS_REPETITION_VAR -> OSTParameterMetadata(
                    activity = OSTActivityType.STS,
                    displayName = "repetition var",
                    units = "%",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // This has the same settings as repetition variability, and only the display name
                // differs.
                OSTParamName.STS_FATIGUE -> OSTParameterMetadata(
                    activity = OSTActivityType.STS,
                    displayName = "fatigue",
                    units = "%",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // The unit is degrees, but the range starts at 0 and not at -100 as in the
                // range-of-motion entries, so negative angles fall outside it.
                OSTParamName.STS_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.STS,
                    displayName = "angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // Its display name "duration" is also used by TUG_DURATION_SECONDS, so the two can
                // be told apart only by their activity.
                OSTParamName.STS_REPETITION_TIME -> OSTParameterMetadata(
                    activity = OSTActivityType.STS,
                    displayName = "duration",
                    units = "sec",
                    category = "",
                    isMainParam = true,
                    lowRange = 0f,
                    highRange = 50f,
                    roundDigits = 1f
                )

                // The display name spells out the joint and movement, unlike
                // RANGE_OF_MOTION_ANGLE, which shares this activity, range and rounding.
                OSTParamName.KNEE_FLEX_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "knee flex range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This is the only entry tied to ROM_KNEE_EXT. Its display name is identical to
                // that of RANGE_OF_MOTION_ANGLE.
                OSTParamName.KNEE_EXT_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_EXT,
                    displayName = "range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // Apart from its name and display name, this is identical to the knee flex
                // range-of-motion entry.
                OSTParamName.KNEE_FLEX_PASSIVE_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "knee flex passive range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // The activity is ROM_KNEE_FLEX as given, with the same signed range as the knee
                // entries.
                OSTParamName.HIP_FLEX_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "hip flex range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This is identical to the other hip entries except for its display name.
                OSTParamName.HIP_ABD_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "hip abd range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This is identical to the other hip entries except for its display name.
                OSTParamName.HIP_ADD_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "hip add range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This is identical to the other hip entries except for its display name.
                OSTParamName.HIP_EXT_RANGE_OF_MOTION_ANGLE -> OSTParameterMetadata(
                    activity = OSTActivityType.ROM_KNEE_FLEX,
                    displayName = "hip ext range of motion angle",
                    units = "°",
                    category = "",
                    isMainParam = true,
                    lowRange = -100f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // This is the first of four balance sub-scores with sortKeys 11 to 14 and an
                // explicit isMainParam of false. All four share the 0 to 100 range of the
                // composite score.
                OSTParamName.BALANCE_SENSORY_SINGLE_EC_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.BALANCE_TEST,
                    displayName = "Sensory Analysis – 1 Leg EC",
                    units = null,
                    category = "",
                    sortKey = 11f,
                    isMainParam = false,
                    lowRange = 0f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // The sortKey of 12 places it right after the 1 Leg EC score.
                OSTParamName.BALANCE_SENSORY_SINGLE_EO_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.BALANCE_TEST,
                    displayName = "Sensory Analysis – 1 Leg EO",
                    units = null,
                    category = "",
                    sortKey = 12f,
                    isMainParam = false,
                    lowRange = 0f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // The sortKey of 13 places it after both single-leg scores.
                OSTParamName.BALANCE_SENSORY_STABLE_EC_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.BALANCE_TEST,
                    displayName = "Sensory Analysis – 2 Leg EC",
                    units = null,
                    category = "",
                    sortKey = 13f,
                    isMainParam = false,
                    lowRange = 0f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // With a sortKey of 14 it is the last balance sub-score, and none of the four
                // appears in defaultMap.
                OSTParamName.BALANCE_SENSORY_STABLE_EO_SCORE -> OSTParameterMetadata(
                    activity = OSTActivityType.BALANCE_TEST,
                    displayName = "Sensory Analysis – 2 Leg EO",
                    units = null,
                    category = "",
                    sortKey = 14f,
                    isMainParam = false,
                    lowRange = 0f,
                    highRange = 100f,
                    roundDigits = 0f
                )

                // The only SIX_MINUTE_WALK entry. It is the single non-walking entry with an
                // imperial label, and its range from 200 to 800 m does not start at 0.
                OSTParamName.SIX_MINUTE_WALK_DISTANCE_METERS -> OSTParameterMetadata(
                    activity = OSTActivityType.SIX_MINUTE_WALK,
                    displayName = "distance",
                    units = "m",
                    imperialUnits = "feet",
                    category = "",
                    isMainParam = true,
                    lowRange = 200f,
                    highRange = 800f,
                    roundDigits = 0f
                )
            }
        }
    }
}
