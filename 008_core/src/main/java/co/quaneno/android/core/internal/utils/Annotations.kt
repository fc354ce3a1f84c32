package co.quaneno.android.core.internal.utils

/** Marks the members of the SDK's public surface. */
object Annotations {
    annotation class Public
}
