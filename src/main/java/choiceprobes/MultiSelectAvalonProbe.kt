package choiceprobes

import com.landeto.probedecklib.model.probe.attachment.Attachment
import answers.ProbeAnswer

/**
 * A multiple-choice probe where every correct choice must be picked.
 */
class MultiSelectAvalonProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: Array<ProbeAnswer>,
    shuffleAnswers: Boolean,
) : AvalonProbe(id, prompt, learningObjectiveId, attachments, answers, shuffleAnswers)
