package fillinprobes

/**
 * How a fill-in response is compared with the accepted answers; an absent flag is off.
 */
class FillInTheBlankRules(
    caseSensitive: Boolean?,
    ignoreSpelling: Boolean?,
    allowAnyOrder: Boolean?,
    ignorePunctuation: Boolean?,
    ignoreAccents: Boolean?,
    ignoreSpacing: Boolean?,
) {
    val caseSensitive: Boolean = caseSensitive ?: false
    val ignoreSpelling: Boolean = ignoreSpelling ?: false
    val allowAnyOrder: Boolean = allowAnyOrder ?: false
    val ignorePunctuation: Boolean = ignorePunctuation ?: false
    val ignoreAccents: Boolean = ignoreAccents ?: false
    val ignoreSpacing: Boolean = ignoreSpacing ?: false
}
