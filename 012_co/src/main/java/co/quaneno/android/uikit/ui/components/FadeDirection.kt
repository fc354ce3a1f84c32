/*
 * Two vertical directions a fade can take: up or down.
 */
package co.quaneno.android.uikit.ui.components

enum class FadeDirection {
    UP,
    DOWN
}
