package co.quaneno.android.uikit.ui.components

/** Marker for styled text tokens such as [StyledSegment]. */
sealed interface StyledToken
