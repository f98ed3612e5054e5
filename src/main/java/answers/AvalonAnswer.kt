package answers

/**
 * An answer of an Avalon probe: its id and the rationale shown when it is reviewed.
 */
abstract class AvalonAnswer(val id: String, val rationale: String?)
