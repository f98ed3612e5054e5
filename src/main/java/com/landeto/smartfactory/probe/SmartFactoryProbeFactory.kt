/*
 * Converts parsed assessment item models (AirProbe subtypes) into SmartFactoryProbe subclasses.
 * The public createProbe unwraps an AssessmentItem and hands off to the private overload. That
 * overload turns the item's assets into attachments through Asset.toAttachment, appends any extra
 * attachments, and dispatches on the runtime type to one builder per probe kind. Each builder maps
 * keyed choices into scored answers, where 1f marks a correct answer and 0f a wrong one. The
 * object holds no state, so calls can come in any order.
 */
package com.landeto.smartfactory.probe

import com.landeto.common.utils.MHEFileUtils
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.probedecklib.model.probe.attachment.AttachmentType
import com.landeto.probedecklib.model.probe.attachment.FileAttachment
import com.landeto.probedecklib.model.probe.attachment.FormatType
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment
import com.landeto.smartfactory.air.model.AirProbe
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.Asset
import com.landeto.smartfactory.air.model.ChoiceText
import com.landeto.smartfactory.air.model.ContentKeyedText
import com.landeto.smartfactory.air.model.FillInTheBlankProbe
import com.landeto.smartfactory.air.model.FillerText
import com.landeto.smartfactory.air.model.MatchingProbe
import com.landeto.smartfactory.air.model.MultipleChoiceMultiSelectProbe
import com.landeto.smartfactory.air.model.MultipleChoiceSingleSelectProbe
import com.landeto.smartfactory.air.model.OrderingProbe
import com.landeto.smartfactory.air.model.SelectTextProbe
import com.landeto.smartfactory.air.model.SelectTextV2Probe
import com.landeto.smartfactory.air.model.TrueFalseProbe
import com.landeto.smartfactory.answer.SmartFactoryMatchingAnswer
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.answer.SmartFactorySelectAndReplaceAnswer
import com.landeto.smartfactory.probe.fillin.FillInRules
import com.landeto.smartfactory.probe.fillin.SmartFactoryFillInProbe
import com.landeto.smartfactory.probe.matching.SmartFactoryMatchingProbe
import com.landeto.smartfactory.probe.matching.SmartFactoryRankProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceMultiAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceSingleAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryTrueFalseProbe
import com.landeto.smartfactory.probe.selecttext.SelectTextTokenWrapper
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextAndReplaceProbe
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextProbe
import java.io.File

object SmartFactoryProbeFactory {

    private fun buildSelectTextTokens(
        airProbe: SelectTextProbe
    ): Array<SelectTextTokenWrapper> {
        // Filler tokens carry no answer. Each ChoiceText token carries exactly one scored answer
        // whose text is the displayed content. It scores 1f only when its key appears in
        // airProbe.answers.
        return airProbe.selectionText.map { selText ->
            val content = selText.text
            when (selText) {
                is FillerText -> SelectTextTokenWrapper(content)
                is ChoiceText -> {
                    val value = selText.key
                    val rationale = selText.rationale
                    val correctAnswer = if (value in airProbe.answers) 1f else 0f
                    SelectTextTokenWrapper(
                        text = content,
                        associatedAnswer = SmartFactorySelectAndReplaceAnswer(
                            value, "", content,
                            arrayOf(SmartFactoryScoredAnswer(value, rationale, content, correctAnswer))
                        )
                    )
                }
                else -> SelectTextTokenWrapper(text = content)
            }
        }.toTypedArray()
    }

    private fun buildSelectTextTokens(
        airProbe: SelectTextV2Probe
    ): Array<SelectTextTokenWrapper> {
        // Each ChoiceText token looks up the first answer with the same key, and every replacement
        // value of that answer becomes its own scored answer. For example, key "k2" with values
        // ["their","there"] yields two scored answers, both 1f. When no answer matches, values is
        // empty, so the token gets an empty array.
        return airProbe.selectionText.map { selText ->
            val content = selText.text
            when (selText) {
                is FillerText -> SelectTextTokenWrapper(content)
                is ChoiceText -> {
                    val key = selText.key
                    val rationale = selText.rationale
                    val replaceAnswer = selText.text
                    val ans = airProbe.answers.firstOrNull { it.key == key }
                    val values = ans?.values ?: emptyArray()
                    val correctAnswer = ans?.let { 1f } ?: 0f
                    SelectTextTokenWrapper(
                        text = replaceAnswer,
                        associatedAnswer = SmartFactorySelectAndReplaceAnswer(
                            key, "", replaceAnswer,
                            Array(values.size) { SmartFactoryScoredAnswer(key, rationale, values[it], correctAnswer) }
                        )
                    )
                }
                else -> SelectTextTokenWrapper(text = content)
            }
        }.toTypedArray()
    }

    private fun buildFillInAnswers(
        airProbe: FillInTheBlankProbe
    ): LinkedHashMap<String, Array<SmartFactoryScoredAnswer>> {
        // Entries keep the order of airProbe.answers. A repeated response replaces the earlier
        // entry's array but keeps that entry's original position. Every accepted value scores 1f.
        return linkedMapOf<String, Array<SmartFactoryScoredAnswer>>().run {
            airProbe.answers.forEach { answer ->
                val rationale = answer.rationale?.takeIf { answer.values.size == it.size }
                // Ids combine the response and the value index, so the second value of response
                // "r1" gets the id "r1:1".
                this[answer.response] = answer.values.mapIndexed { ansIdx, ansStr ->
                    SmartFactoryScoredAnswer(
                        "${answer.response}:$ansIdx",
                        rationale?.getOrNull(ansIdx),
                        ansStr,
                        1f
                    )
                }.toTypedArray()
            }
            // Returns a new LinkedHashMap copied from the built map, which keeps the insertion
            // order.
            LinkedHashMap(this)
        }
    }

    private fun buildFillInProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: FillInTheBlankProbe,
        attachments: Array<Attachment>,
        productLevelIgnoreSpelling: Boolean,
    ) = SmartFactoryFillInProbe(
        id = id,
        question = airProbe.prompt,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        answers = buildFillInAnswers(airProbe),
        fillInRules = airProbe.toFillInRules(productLevelIgnoreSpelling)
    )

    /**
     * Builds one matching answer per entry in airProbe.answers, and then appends the choices that
     * no answer uses.
     */
    private fun buildMatchingAnswers(
        airProbe: MatchingProbe
    ): List<SmartFactoryMatchingAnswer> = airProbe.answers.map { ans ->
        val matchKey = ans.prompt
        // Throws NoSuchElementException if no prompt has the answer's key.
        val matchPromptText = airProbe.prompts.first { it.key == matchKey }.content
        // The choices map follows the order of airProbe.choices, not the order of ans.choices.
        // Remediation joins the non-null rationales of those choices with a blank line between
        // them.
        SmartFactoryMatchingAnswer(
            prompt = matchPromptText,
            choices = airProbe.choices.filter { it.key in ans.choices }.map { it.key to it.content }.toMap(),
            id = matchKey,
            remediation = airProbe.choices.filter { it.key in ans.choices }.mapNotNull { it.rationale }.joinToString("\n\n")
        )
    }.toMutableList().apply {
        // Adds distractors. For example, with choices A, B and C, where answers use only A and C,
        // B is appended as an entry with a null prompt.
        addAll(findNoMatchAnswers(airProbe.answers.flatMap { it.choices.toList() }, airProbe.choices.toList()))
    }

    private fun buildMatchingProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: MatchingProbe,
        attachments: Array<Attachment>
    ) = SmartFactoryMatchingProbe(
        id = id,
        question = airProbe.prompt,
        type = ProbeType.matching,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        matchingAnswers = buildMatchingAnswers(airProbe)
    )

    /**
     * A choice scores 1f when its key appears anywhere in airProbe.answers, so several choices can
     * be correct. A null random flag counts as no shuffling.
     */
    private fun buildMultipleChoiceMultiSelectProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: MultipleChoiceMultiSelectProbe,
        attachments: Array<Attachment>,
    ) = SmartFactoryMultipleChoiceMultiAnswerProbe(
        id = id,
        question = airProbe.prompt,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        answers = airProbe.choices.map { option ->
            SmartFactoryScoredAnswer(
                id = option.key,
                remediation = option.rationale,
                text = option.content,
                score = if (option.key in airProbe.answers) 1f else 0f

            )
        }.toTypedArray(),
        shouldShuffleAnswers = airProbe.random ?: false
    )

    /**
     * Only the choice whose key equals airProbe.answer scores 1f. A null random flag counts as no
     * shuffling.
     */
    private fun buildMultipleChoiceProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: MultipleChoiceSingleSelectProbe,
        attachments: Array<Attachment>,
    ) = SmartFactoryMultipleChoiceSingleAnswerProbe(
        id = id,
        question = airProbe.prompt,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        answers = airProbe.choices.map { option ->
            SmartFactoryScoredAnswer(
                id = option.key,
                remediation = option.rationale,
                text = option.content,
                score = if (option.key == airProbe.answer) 1f else 0f

            )
        }.toTypedArray(),
        shouldShuffleAnswers = airProbe.random ?: false
    )

    /**
     * Entries follow the order of airProbe.answers, which gives the correct ranking. Each answer
     * key must exist in choices, or first throws NoSuchElementException. The key itself serves as
     * the prompt, and the choice text is a single-entry map.
     */
    private fun buildOrderingAnswers(
        airProbe: OrderingProbe
    ): List<SmartFactoryMatchingAnswer> = airProbe.answers.map { ans ->
        airProbe.choices.first { it.key == ans }.let {
            SmartFactoryMatchingAnswer(
                prompt = it.key,
                choices = mapOf(it.key to it.text),
                id = ans,
                remediation = it.rationale
            )
        }
    }

    private fun buildOrderingProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: OrderingProbe,
        attachments: Array<Attachment>
    ) = SmartFactoryRankProbe(
        id = id,
        question = airProbe.prompt,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        matchingAnswers = buildOrderingAnswers(airProbe)
    )

    private fun buildSelectTextProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: SelectTextProbe,
        attachments: Array<Attachment>
    ) = SmartFactorySelectTextProbe(
        id = id,
        question = airProbe.prompt,
        tokenWrappers = buildSelectTextTokens(airProbe),
        textSelectionUnit = airProbe.textSelectionUnit,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments
    )

    private fun buildSelectTextV2Probe(
        id: String,
        learningObjectiveId: String,
        airProbe: SelectTextV2Probe,
        attachments: Array<Attachment>
    ) = SmartFactorySelectTextAndReplaceProbe(
        id = id,
        question = airProbe.prompt,
        tokenWrappers = buildSelectTextTokens(airProbe),
        textSelectionUnit = airProbe.textSelectionUnit,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        editSelectedText = airProbe.editSelectedText,
        schema = airProbe.schema
    )

    /**
     * Both options are always present, with ids "0" for True and "1" for False. The result of
     * answer.toBoolean() gives 1f to exactly one of them.
     */
    private fun buildTrueFalseAnswers(
        airProbe: TrueFalseProbe
    ) = arrayOf(
        SmartFactoryScoredAnswer(
            "0",
            airProbe.trueRationale,
            "True",
            if (airProbe.answer.toBoolean()) 1f else 0f
        ),
        SmartFactoryScoredAnswer(
            "1",
            airProbe.falseRationale,
            "False",
            if (!airProbe.answer.toBoolean()) 1f else 0f
        )
    )
    /**
     * Shuffling is turned off so that True always shows before False.
     */
    private fun buildTrueFalseProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: TrueFalseProbe,
        attachments: Array<Attachment>
    ) = SmartFactoryTrueFalseProbe (
        id = id,
        question = airProbe.prompt,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments,
        answers = buildTrueFalseAnswers(airProbe),
        shouldShuffleAnswers = false
    )

    /**
     * Returns the choices whose keys are absent from usedKeys. Each becomes a matching answer with
     * a null prompt, an empty id and only its own key and content.
     */
    private fun findNoMatchAnswers(
        usedKeys: List<String>, allChoices: List<ContentKeyedText>
    ): List<SmartFactoryMatchingAnswer> = allChoices.filterNot {
        it.key in usedKeys
    }.map { ans ->
        SmartFactoryMatchingAnswer(
            prompt = null,
            choices = mapOf(ans.key to ans.content),
            id = "",
            remediation = ans.rationale
        )
    }

    /**
     * Public entry point. It reads the id and probe data from the assessment item and passes a
     * null asset array through unchanged.
     */
    fun createProbe(
        assessmentItem: AssessmentItem,
        learningObjectiveId: String,
        associatedAssets: Array<Asset>?,
        additionalAttachments: Array<Attachment> = emptyArray(),
        productLevelIgnoreSpelling: Boolean,
        onRequestAssetPath: (assetName: String) -> String
    ) = createProbe(
        id = assessmentItem.id,
        learningObjectiveId = learningObjectiveId,
        airProbe = assessmentItem.data,
        assets = associatedAssets,
        additionalAttachments = additionalAttachments,
        onRequestAssetPath = onRequestAssetPath,
        productLevelIgnoreSpelling = productLevelIgnoreSpelling
    )

    /**
     * Returns null for any probe type without a branch below.
     */
    private fun createProbe(
        id: String,
        learningObjectiveId: String,
        airProbe: AirProbe,
        assets: Array<Asset>?,
        additionalAttachments: Array<Attachment>,
        onRequestAssetPath: (name: String) -> String,
        productLevelIgnoreSpelling: Boolean,
    ): SmartFactoryProbe<*>? {
        // Asset attachments come first and additionalAttachments follow. A null asset array
        // contributes nothing.
        val attachments = (assets?.map { it.toAttachment(onRequestAssetPath) } ?: emptyList()).toTypedArray().run {
            plus(additionalAttachments)
        }
        // Branches are tested top to bottom, and the first type check that matches picks the
        // builder.
        return when {
            airProbe is MultipleChoiceSingleSelectProbe -> buildMultipleChoiceProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is MultipleChoiceMultiSelectProbe -> buildMultipleChoiceMultiSelectProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is TrueFalseProbe -> buildTrueFalseProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is FillInTheBlankProbe -> buildFillInProbe(id, learningObjectiveId, airProbe, attachments, productLevelIgnoreSpelling)
            airProbe is OrderingProbe -> buildOrderingProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is MatchingProbe -> buildMatchingProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is SelectTextProbe -> buildSelectTextProbe(id, learningObjectiveId, airProbe, attachments)
            airProbe is SelectTextV2Probe -> buildSelectTextV2Probe(id, learningObjectiveId, airProbe, attachments)
            // add additional probe types here
            else -> null
        }
    }

}

/**
 * Maps an asset to a file attachment. The asset id is passed to the callback, and the returned
 * path becomes the File.
 */
fun Asset.toAttachment(onRequestAssetPath: (String) -> String): Attachment {
    // Throws IllegalArgumentException when the type string does not exactly name an AttachmentType
    // constant.
    val type = AttachmentType.valueOf(type)
    val fileName = onRequestAssetPath(id)
    return when (type) {
        // For images, the long text becomes the description and the credit comes from metadata.
        // The format is taken from the extension of the resolved path.
        AttachmentType.image -> ImageFileAttachment(
            longText,
            type,
            null,
            metadata?.credit,
            File(fileName),
            null,
            FormatType.fromExtension(MHEFileUtils.getFileExtension(fileName))
        )
        // For audio, the transcript text takes the description slot, and it is null when there is
        // no transcript.
        AttachmentType.audio -> FileAttachment(
            transcript?.text,
            AttachmentType.audio,
            null,
            metadata?.credit,
            File(fileName)
        )
    }
}

/**
 * Probe-level flags that are null count as false. Spelling is ignored when either the product
 * level or the probe asks for it. Spacing is always ignored, whatever the probe says.
 */
fun FillInTheBlankProbe.toFillInRules(productLevelIgnoreSpelling: Boolean): FillInRules {
    val ignoreSpelling = (productLevelIgnoreSpelling || ignoreSpelling == true)
    return FillInRules(
        caseSensitive == true,
        ignoreSpelling,
        allowAnyOrder == true,
        ignorePunctuation == true,
        ignoreAccents == true,
        ignoreSpacing = true
    )
}
