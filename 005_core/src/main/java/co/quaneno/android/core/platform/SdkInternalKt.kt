@file:JvmName("SdkInternalKt")

package co.quaneno.android.core.platform

/**
 * Global access to [SdkInternal].
 * Resolved via [PlatformDi] at first access (lazy).
 */
internal val sdkInternal: SdkInternal
    by lazy {
        // The default lazy is synchronized, so this runs once. If it throws, the next read
        // retries.
        PlatformDi.getSdkInternal()
    }
