package choiceprobes

import answers.AvalonChoiceAnswer
import com.landeto.probedecklib.model.probe.attachment.Attachment

/**
 * A multiple-choice probe with one correct choice.
 */
open class AvalonMultipleChoiceProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: Array<AvalonChoiceAnswer>,
    shuffleAnswers: Boolean,
) : AvalonProbe(id, prompt, learningObjectiveId, attachments, answers, shuffleAnswers)
