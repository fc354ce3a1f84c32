/*
 * Holds the log tag that the recording flow activity uses.
 */
@file:JvmName("OSTRecordingFlowActivityKt")

package co.quaneno.android.uikit.features.recordFlow.presentation

const val TAG = "OSTRecordingFlowActivity"
