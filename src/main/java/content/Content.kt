package content

import com.landeto.probedecklib.model.probe.attachment.Attachment

/**
 * A probe made from an assessment item of a content package: its id, prompt, the learning
 * objective it belongs to, its attachments and its answers of type A.
 */
abstract class Content<A>(
    val id: String,
    val prompt: String,
    val learningObjectiveId: String,
    val attachments: Array<Attachment>,
    val answers: List<A>,
)
