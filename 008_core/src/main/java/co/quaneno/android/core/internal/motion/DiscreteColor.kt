/*
 * Four score colours, each paired with the string matched against norm part colours.
 */
package co.quaneno.android.core.internal.motion

enum class DiscreteColor(val value: String) {
    Red("red"),
    Green("green"),
    Yellow("yellow"),
    DarkRed("dark_red")
}
