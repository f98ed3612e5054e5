package matchingprobes

import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import content.Content
import answers.MatchingAnswer

/**
 * A matching probe (or ranking, by its type): its rows of prompt and matching choices.
 */
class MatchingAvalonProbe(
    id: String,
    prompt: String,
    val type: ProbeType,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: List<MatchingAnswer>,
) : Content<MatchingAnswer>(id, prompt, learningObjectiveId, attachments, answers)
