package answers

/**
 * One item of an ordering probe: its key, the item (key to text) and the key that belongs at its
 * position in the correct order.
 */
class AvalonOrderingAnswer(key: String, val choices: Map<String, String>, val correctKey: String, rationale: String?) :
    AvalonAnswer(key, rationale)
