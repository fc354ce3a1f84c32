package co.quaneno.android.core.internal.utils

/**
 * This object is mainly used to provide access to critical information required inside the sdk.
 * */
object ConfigUtils {
    /**
     * Process-wide mutable flag; it stays false until code sets it.
     */
    var isDebug : Boolean = false
}
