package selecttext

import choice.ChoiceGroup
import com.landeto.probedecklib.model.probe.attachment.Attachment
import content.Content

/**
 * A select-text probe: its passage in pieces and the unit a selection covers; its answers are the
 * passage's choices.
 */
class AvalonSelectTextProbe(
    id: String,
    prompt: String,
    val options: Array<SelectTextOption>,
    val textSelectionUnit: TextSelectionUnit,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
) : Content<ChoiceGroup>(id, prompt, learningObjectiveId, attachments, options.mapNotNull { it.choice })
