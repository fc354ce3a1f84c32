/*
 * Provides a single shared, stateless StyledToken instance that can appear within token lists.
 */
package co.quaneno.android.uikit.ui.components

object LineBreak : StyledToken
