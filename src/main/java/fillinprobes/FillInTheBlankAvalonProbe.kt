package fillinprobes

import com.landeto.probedecklib.model.probe.attachment.Attachment
import content.Content
import answers.ProbeAnswer

/**
 * A fill-in probe: the accepted answers of each blank, keyed by the blank's index, and the rules
 * a response is compared by.
 */
class FillInTheBlankAvalonProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    val blankAnswers: LinkedHashMap<String, Array<ProbeAnswer>>,
    val rules: FillInTheBlankRules,
) : Content<ProbeAnswer>(id, prompt, learningObjectiveId, attachments, blankAnswers.values.flatMap { it.toList() })
