package co.quaneno.android.core
