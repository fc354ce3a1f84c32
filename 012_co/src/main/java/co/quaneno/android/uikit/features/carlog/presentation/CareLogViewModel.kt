/*
 * Declares one top-level log tag constant in the care-log presentation package.
 */
package co.quaneno.android.uikit.features.carlog.presentation

const val TAG = "CareLogViewModel"
