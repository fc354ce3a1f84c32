package co.quaneno.android.core.internal

/** Marks SDK members meant for the SDK's own use and testing, not for host apps. */
object Annotations {
    annotation class Internal
}
