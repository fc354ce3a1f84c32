package co.quaneno.android.uikit.utils

/**
 * A marker interface for navigation destinations.
 *
 * This interface serves as a common contract for navigation destinations,
 * making it clear which classes are intended to be used as destinations.
 */
interface UIktDestination
