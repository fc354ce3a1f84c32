package co.quaneno.android.uikit.features.summary.collapsibleUtils

/** The summary's collapsing toolbar, handed to the lists below it. */
class ToolbarState
