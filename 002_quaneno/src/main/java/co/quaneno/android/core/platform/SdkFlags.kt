package co.quaneno.android.core.platform

import androidx.annotation.RestrictTo

/**
 * Internal SDK flags; they can only be changed from within this module.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object SdkFlags {
    /**
     * Readable from any module, but only this module can set it; volatile makes a write visible to
     * all threads.
     */
    @Volatile var stsManualReportEnabled: Boolean = false
        internal set
}
