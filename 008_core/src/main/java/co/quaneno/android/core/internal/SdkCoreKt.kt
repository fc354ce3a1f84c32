package co.quaneno.android.core.internal
