package co.quaneno.android.core.internal.data.repository

/**
 * Top-level private, so only this file's log calls can use it.
 */
private const val TAG = "StepsRepository"
