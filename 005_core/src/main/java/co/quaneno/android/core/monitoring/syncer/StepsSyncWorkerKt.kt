package co.quaneno.android.core.monitoring.syncer
