package co.quaneno.android.core.internal.monitoring

import androidx.annotation.Keep

/**
 * Enum representing the trigger types for the SDK.
 * @property value The integer value of the trigger type.
 */
@Keep
enum class Trigger(val value: Int) {
    DEFAULT(0),
    ACTIVITY_RECOGNITION(1),
    QA(2),
    STEPS_IDENTIFIED(3);

    companion object {
        /**
         * A null or an integer matching no entry yields null instead of throwing.
         */
        fun fromInt(value: Int?): Trigger? {
            return entries.find { it.value == value }
        }
    }
}
