package answers

/**
 * One choice of a multiple-choice or true/false probe: its key, rationale, text and score.
 */
class AvalonChoiceAnswer(key: String, rationale: String?, val text: String?, val score: Float) :
    AvalonAnswer(key, rationale)
