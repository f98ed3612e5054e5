package choice

/**
 * One option of a choice group: its key, rationale, text and the points it earns.
 */
class ChoiceOption(val key: String, val rationale: String?, val text: String, val points: Float)
