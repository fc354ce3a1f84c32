package co.quaneno.android.core.internal.utils

import android.content.Context
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl

/** The device gate of OneStep.Builder.build(): the SDK runs only on devices with a gyroscope. */
internal class GyroCheck(private val context: Context) {
    fun hasGyroscope(): Boolean = DeviceInfoProviderImpl().supportsGyroscope(context)
}
