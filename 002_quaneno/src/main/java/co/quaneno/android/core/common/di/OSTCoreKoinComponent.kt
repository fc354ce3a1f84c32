package co.quaneno.android.core.common.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/** Every get or inject made through implementers resolves against the SDK's own Koin, never the host's global one. */
interface OSTCoreKoinComponent : KoinComponent {
    override fun getKoin(): Koin = KoinInstance.koin
}
