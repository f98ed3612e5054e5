package choiceprobes

import answers.AvalonChoiceAnswer
import com.landeto.probedecklib.model.probe.attachment.Attachment

/**
 * A true/false probe: a single-answer choice between "true" and "false".
 */
class AvalonTrueFalseProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: Array<AvalonChoiceAnswer>,
    shuffleAnswers: Boolean,
) : AvalonMultipleChoiceProbe(id, prompt, learningObjectiveId, attachments, answers, shuffleAnswers)
