package answers

/**
 * A scored answer: its id, rationale, text and the score it earns (1 correct, 0 wrong).
 */
class ProbeAnswer(id: String, rationale: String?, val text: String?, val score: Float) :
    AvalonAnswer(id, rationale)
