package choiceprobes

import com.landeto.probedecklib.model.probe.attachment.Attachment
import content.Content
import answers.AvalonAnswer

/**
 * A multiple-choice probe: its choices and whether they are shown shuffled.
 */
abstract class AvalonProbe(
    id: String,
    prompt: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    answers: Array<out AvalonAnswer>,
    val shuffleAnswers: Boolean,
) : Content<AvalonAnswer>(id, prompt, learningObjectiveId, attachments, answers.toList())
