/*
 * Returns the next screen of the first matching entry, else null.
 */
@file:JvmName("WalkFlowScreenKt")

package co.quaneno.android.uikit.navigation

fun WalkFlowScreensType.findNext(screens: List<WalkFlowScreen>?): WalkFlowScreensType? {
    return screens?.firstOrNull { screen -> screen.screenType == this }?.next
}
