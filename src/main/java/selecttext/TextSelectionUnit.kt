package selecttext

/**
 * What a select-text probe's passage is cut into; the package names it in "textSelectionUnit".
 */
enum class TextSelectionUnit {
    WORD,
}
