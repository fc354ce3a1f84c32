/*
 * Points KoinComponent lookups at the library's isolated container instead of the global one.
 */
package co.quaneno.android.uikit.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

internal interface OneStepUiKitKoinComponent: KoinComponent {
    override fun getKoin(): Koin = KoinInstance.koin
}
