package answers

/**
 * One row of a matching probe: the prompt (null for the unclaimed choices), the choices, key to
 * text, that match it, the prompt's id and the rationale of those choices.
 */
class MatchingAnswer(val prompt: String?, val choices: Map<String, String>, promptId: String, rationale: String?) :
    AvalonAnswer(promptId, rationale)
