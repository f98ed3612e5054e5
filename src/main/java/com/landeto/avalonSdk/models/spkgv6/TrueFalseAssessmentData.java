/*
 * Holds a true/false item read through Gson and turns it into an AvalonTrueFalseProbe with exactly
 * two fixed choices, true first and false second. Each choice takes its label from string
 * resources through AvalonConstantsHolder, its rationale from the matching rationale field, and
 * its score from comparing answer() to "true" or "false" ignoring case. The nested deserializer
 * maps TRUE_FALSE items to the TrueFalseProbe class.
 */
package com.landeto.avalonSdk.models.spkgv6;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.TrueFalseProbe;

import java.util.List;

import constants.AvalonConstantsHolder;

import answers.AvalonChoiceAnswer;

import choiceprobes.AvalonTrueFalseProbe;

@AutoValue
public abstract class TrueFalseAssessmentData extends AssessmentData<AvalonTrueFalseProbe> {

    /**
     * Keys of the two choices, and also the values that answer() is compared against.
     */
    private static final String TRUE_ANSWER = "true";
    private static final String FALSE_ANSWER = "false";
    /**
     * Scores are kept as double and cast to float when each AvalonChoiceAnswer is built.
     */
    private static final double CORRECT_ANSWER_SCORE = 1;
    private static final double INCORRECT_ANSWER_SCORE = 0;

    public static TypeAdapter<TrueFalseAssessmentData> typeAdapter(Gson gson) {
        return new AutoValue_TrueFalseAssessmentData.GsonTypeAdapter(gson);
    }

    @Nullable
    public abstract String trueRationale();

    @Nullable
    public abstract String falseRationale();

    /**
     * Must be non-null: createAvalonAnswers calls equalsIgnoreCase on it directly.
     */
    public abstract String answer();

    public abstract List<String> audioSettings();

    public abstract boolean metaBeforeChoices();

    /**
     * Example: answer "True" scores the true choice 1 and the false choice 0; an answer that is
     * neither, such as "yes", scores both choices 0. Rationales may be null and are passed through
     * as they are.
     */
    protected AvalonChoiceAnswer[] createAvalonAnswers() {
        final AvalonChoiceAnswer[] choiceAnswers =
                new AvalonChoiceAnswer[] {
                new AvalonChoiceAnswer(TRUE_ANSWER,
                                       trueRationale(),
                                       AvalonConstantsHolder
                                           .instance()
                                           .getString(R.string.true_answer),
                                       answer().equalsIgnoreCase(TRUE_ANSWER)
                                       ? (float) CORRECT_ANSWER_SCORE
                                       : (float) INCORRECT_ANSWER_SCORE),
                new AvalonChoiceAnswer(FALSE_ANSWER,
                                       falseRationale(),
                                       AvalonConstantsHolder
                                           .instance()
                                           .getString(R.string.false_answer),
                                       answer().equalsIgnoreCase(FALSE_ANSWER)
                                       ? (float) CORRECT_ANSWER_SCORE
                                       : (float) INCORRECT_ANSWER_SCORE)};
        return choiceAnswers;
    }

    @Override
    public AvalonTrueFalseProbe createAvalonProbe(ProbeData.CreationData data) {
        // Passes false as the last argument, where the single-select multiple-choice item passes
        // true.
        final AvalonTrueFalseProbe avalonTrueFalseProbe =
                new AvalonTrueFalseProbe(
                        data.probeId(),
                        prompt(),
                        data.learningObjectiveId(),
                        AssessmentData.buildAttachments(data),
                        createAvalonAnswers(),
                        false);
        return avalonTrueFalseProbe;
    }

    public static final class TrueFalseAssessmentDataDeserializer extends AssessmentDataDeserializer {

        @Override
        protected Class assessmentClass() {
            return TrueFalseProbe.class;
        }

        @Override
        protected AirType type() {
            return AirType.TRUE_FALSE;
        }
    }
}
