package choice

/**
 * A selectable choice: its key, rationale, text and the options it offers.
 */
class ChoiceGroup(val key: String, val rationale: String?, val text: String, val options: Array<ChoiceOption>)
