/*
 * Holds one single-select multiple-choice item read through Gson and turns it into an
 * AvalonMultipleChoiceProbe. The single stored answer key decides correctness: each choice scores
 * 1 when its key equals that answer ignoring case, otherwise 0. The nested deserializer ties this
 * item kind to the MULTIPLE_CHOICE type and the MultipleChoiceSingleSelectProbe class for the
 * shared lookup in DataDeserializer.
 */
package com.landeto.avalonSdk.models.spkgv6;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.MultipleChoiceSingleSelectProbe;

import java.util.List;

import answers.AvalonChoiceAnswer;
import choiceprobes.AvalonMultipleChoiceProbe;

@AutoValue
public abstract class MultipleChoiceSingleSelectAssessmentData extends MultipleChoiceAssessmentData<AvalonMultipleChoiceProbe> {

    public static TypeAdapter<MultipleChoiceSingleSelectAssessmentData> typeAdapter(Gson gson) {
        return new AutoValue_MultipleChoiceSingleSelectAssessmentData.GsonTypeAdapter(gson);
    }

    @Override
    public String answerKey() {
        // A missing answer is reported as an empty string instead of null, so callers of answerKey
        // never receive null.
        return answer() == null ? "" : answer();
    }

    @Override
    public List<String> getAnswers() {
        return null;
    }

    /**
     * Raw answer key from the item data; it may be absent, which isAnswerCorrect treats as no
     * correct choice.
     */
    @Nullable
    protected abstract String answer();

    @Override
    protected boolean isAnswerCorrect(String answer) {
        // With no stored answer every choice is wrong; the check also keeps the later
        // equalsIgnoreCase call off a null receiver.
        if (TextUtils.isEmpty(answer())) {
            return false;
        } else {
            return answer().equalsIgnoreCase(answer);
        }
    }

    @Override
    public AvalonMultipleChoiceProbe createAvalonProbe(ProbeData.CreationData data) {
        // One answer slot per choice, in the same order as choices(), so index i links each choice
        // to its slot.
        final AvalonChoiceAnswer[] choiceAnswers = new AvalonChoiceAnswer[choices().size()];
        for (int i = 0; i < choices().size(); i++) {
            final Choice choice = choices().get(i);
            // Example: with answer "b" and choice keys A, B, C the scores are 0, 1, 0.
            final float score = isAnswerCorrect(choice.key()) ? 1 : 0;
            choiceAnswers[i] = new AvalonChoiceAnswer(choice.key(),
                    choice.rationale(),
                    filterProbeText(choice.content()),
                    score);
        }
        // The prompt is taken from the creation data's assessment item, not from this object, and
        // true is passed as the last argument where the true/false item passes false.
        AvalonMultipleChoiceProbe multipleChoiceProbe =
                new AvalonMultipleChoiceProbe(
                        data.probeId(),
                        data.assessmentItem().getData().getPrompt(),
                        data.learningObjectiveId(),
                        AssessmentData.buildAttachments(data),
                        choiceAnswers,
                        true);
        return multipleChoiceProbe;
    }

    public static final class MultipleChoiceSingleSelectAssessmentDataDeserializer extends AssessmentDataDeserializer {

        @Override
        protected Class<? extends AirProbe> assessmentClass() {
            return MultipleChoiceSingleSelectProbe.class;
        }

        @Override
        protected AirType type() {
            return AirType.MULTIPLE_CHOICE;
        }
    }
}
