/*
 * Creates the local data source as a Room-backed implementation, wiring in three DAOs and a log
 * handler resolved from the Koin scope.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.WalkDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are positional, so they must stay in RoomLocalDataSource's constructor parameter order
 * if that constructor changes.
 */
internal val localDataSourceDefinition: Scope.(ParametersHolder) -> LocalDataSource = {
    RoomLocalDataSource(get<WalkDao>(), get<BgSampleDao>(), get<AnalyzedBgSampleDao>(), get<LogHandler>())
}
