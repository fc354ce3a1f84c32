package co.quaneno.android.core.internal.data.domain
