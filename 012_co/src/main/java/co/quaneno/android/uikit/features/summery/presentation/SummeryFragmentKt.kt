/*
 * Top-level string constants naming the summary, tagging and edit screens.
 */
@file:JvmName("SummeryFragmentKt")

package co.quaneno.android.uikit.features.summery.presentation

const val SUMMERY_SCREEN = "SUMMERY_SCREEN"
const val TAGGING_SCREEN = "TAGGING_SCREEN"
const val EDIT_AD_SCREEN = "EDIT_AD_SCREEN"
const val EDIT_FT_SCREEN = "EDIT_FT_SCREEN"
