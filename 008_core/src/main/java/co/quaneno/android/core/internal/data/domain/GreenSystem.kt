package co.quaneno.android.core.internal.data.domain

/**
 * Represents a system of limits within an activity type
 * */
enum class GreenSystem(val value: String) {
    /**
     * These value strings must match exactly, because toGreenSystem compares them
     * case-sensitively.
     */
    Above("Above"),
    Below("Below"),
    Inside("Inside"),
    Outside( "Outside")
}
