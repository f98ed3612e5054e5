/*
 * Multi-select assessment data, where any number of choices may be correct. It is converted into a
 * MultiSelectAvalonProbe whose answers score each choice 1 or 0.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.MultipleChoiceMultiSelectProbe;

import java.util.List;

import answers.ProbeAnswer;

import choiceprobes.MultiSelectAvalonProbe;

@AutoValue
public abstract class MultipleChoiceMultiSelectAssessmentData
    extends MultipleChoiceAssessmentData<MultiSelectAvalonProbe> {

  /**
   * Returns the keys of the correct choices.
   */
  public abstract List<String> answers();

  @Override
  public String answerKey() {
    // There is no single answer key here, because the answers() list decides which choices are
    // correct.
    return "";
  }

  @Override
  protected boolean isAnswerCorrect(String key) {
    // Keys match ignoring case, so with answers() ["A","c"] the choices "a" and "C" are correct
    // and "b" is not.
    for (String answerKey : answers()) {
      if (key.equalsIgnoreCase(answerKey)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public MultiSelectAvalonProbe createAvalonProbe(ProbeData.CreationData data) {
    // Builds the answers here instead of using createAvalonAnswers, so each choice's content
    // passes through filterProbeText and loses its <p> tags.
    ProbeAnswer[] avalonAnswers = new ProbeAnswer[choices().size()];

    for (int i = 0; i < choices().size(); i++) {
      Choice choice = choices().get(i);
      float score = (float) (isAnswerCorrect(choice.key()) ? 1 : 0);
      avalonAnswers[i] =
          new ProbeAnswer(choice.key(), choice.rationale(), filterProbeText(choice.content()), score);
    }

    return new MultiSelectAvalonProbe(
        data.probeId(),
        data.assessmentItem().getData().getPrompt(),
        data.learningObjectiveId(),
        AssessmentData.buildAttachments(data),
        avalonAnswers,
        true);
  }

  @Override
  public List<String> getAnswers() {
    return answers();
  }

  public static TypeAdapter<MultipleChoiceMultiSelectAssessmentData> typeAdapter(Gson gson) {
    return new AutoValue_MultipleChoiceMultiSelectAssessmentData.GsonTypeAdapter(gson);
  }

  public static final class MultipleChoiceMultiSelectAssessmentDataDeserializer
      extends AssessmentDataDeserializer {
    @Override
    protected Class assessmentClass() {
      return MultipleChoiceMultiSelectProbe.class;
    }

    @Override
    protected AirType type() {
      return AirType.MULTIPLE_CHOICE_MULTI_SELECT;
    }
  }
}
