/*
 * Serializable measurement error: only code and message are encoded, and type is rebuilt from them
 * whenever an instance is created or decoded.
 */
package co.quaneno.android.core.motionLab

import co.quaneno.android.core.OSTError
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Concrete [OSTError] for measurement failures.
 */
@Serializable
data class OSTMeasurementError(
    val code: Int,
    override val message: String
) : OSTError {
    /**
     * Left out of serialization, and of data-class equality, since it is not a constructor
     * property.
     */
    @Transient
    override val type: OSTError.Type.OSTMeasurement = OSTError.Type.OSTMeasurement(code, message)
}
