package co.quaneno.android.core.external.models
