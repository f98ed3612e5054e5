package orderingprobes

import answers.AvalonOrderingAnswer
import com.landeto.probedecklib.model.probe.attachment.Attachment
import content.Content

/**
 * An ordering probe: its items, each with the key that belongs at its position.
 */
class AvalonOrderingProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: List<AvalonOrderingAnswer>,
) : Content<AvalonOrderingAnswer>(id, prompt, learningObjectiveId, attachments, answers)
