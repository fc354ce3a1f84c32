package co.quaneno.android.uikit.ui.components

/**
 * Sealed, so a when over content must handle all four cases. Numbered and Bulleted hold one token
 * list per item.
 */
sealed class InstructionContent {
    // A paragraph of tokens with optional inline formatting and line breaks
    data class Paragraph(val tokens: List<StyledToken>) : InstructionContent()

    // A numbered list; each item has a list of tokens with optional inline formatting and line breaks
    data class Numbered(val items: List<List<StyledToken>>) : InstructionContent()

    // A bulleted list; each item has a list of tokens with optional inline formatting and line breaks
    data class Bulleted(val items: List<List<StyledToken>>) : InstructionContent()

    // A bulleted list made of individually described items
    data class SelectiveBulleted(val items: List<BulletedItem>) : InstructionContent()
}
