/*
 * Every activity type the SDK records. Each type carries its wire and database name and a display
 * string resource. The SerialName annotations make kotlinx.serialization write the lowercase names
 * instead of the Kotlin entry names. analyticsName reuses serializedName, so one string serves
 * storage, the server and analytics.
 */
package co.quaneno.android.core

import androidx.annotation.StringRes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The activities the SDK records. serializedName is the name the server and the local database
 * use; the SerialName of each entry carries the same string.
 */
@Serializable
enum class OSTActivityType(val serializedName: String, @StringRes val displayName: Int) {
    /**
     * The Kotlin entry names can be renamed without changing stored or sent JSON, because
     * SerialName overrides them. Changing a quoted string changes what is written and what
     * existing data decodes to.
     */
    @SerialName("walk") WALK("walk", R.string.ost_activity_walk),
    @SerialName("sts") STS("sts", R.string.ost_activity_sts),
    @SerialName("tug") TUG("tug", R.string.ost_activity_tug),
    @SerialName("rom_knee_flex") ROM_KNEE_FLEX("rom_knee_flex", R.string.ost_activity_rom_knee_flex),
    @SerialName("rom_knee_ext") ROM_KNEE_EXT("rom_knee_ext", R.string.ost_activity_rom_knee_ext),
    @SerialName("balance_test") BALANCE_TEST("balance_test", R.string.ost_activity_balance_test),
    /**
     * An annotation on its own line still applies to the entry that follows.
     */
    @SerialName("dual_task_walk_subtract")
    DUAL_TASK_WALK_SUBTRACT("dual_task_walk_subtract", R.string.ost_activity_dual_task_walk_subtract),
    @SerialName("six_minute_walk") SIX_MINUTE_WALK("six_minute_walk", R.string.ost_activity_six_minute_walk),
    @SerialName("two_minute_walk") TWO_MINUTE_WALK("two_minute_walk", R.string.ost_activity_two_minute_walk),
    @SerialName("stairs") STAIRS("stairs", R.string.ost_activity_stairs),
    @SerialName("static_balance") STATIC_BALANCE("static_balance", R.string.ost_activity_static_balance),
    @SerialName("generic_recording") GENERIC_RECORDING("generic_recording", R.string.ost_activity_generic_recording);

    /** The name analytics events carry. */
    val analyticsName: String get() = serializedName
}
