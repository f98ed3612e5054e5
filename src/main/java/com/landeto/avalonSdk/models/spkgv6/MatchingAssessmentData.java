/*
 * Turns matching assessment data into a MatchingAvalonProbe. createAvalonAnswers walks answers()
 * and pairs each answer's prompt with the choices it lists, joining their rationales and recording
 * which choice keys were matched. Choices that no answer claimed are then appended as answers of
 * their own with no prompt. MatchingAnswerData.create resolves an answer's prompt text, prompt key
 * and choice contents by comparing keys without regard to case.
 */
package com.landeto.avalonSdk.models.spkgv6;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.MatchingProbe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answers.MatchingAnswer;

import matchingprobes.MatchingAvalonProbe;

import com.landeto.probedecklib.model.probe.ProbeType;

public abstract class MatchingAssessmentData extends AssessmentData<MatchingAvalonProbe> {

  public abstract List<String> audioSettings();

  public abstract boolean randomize();

  public abstract String maxChoices();

  public abstract boolean metaBeforeChoices();

  public abstract List<Prompt> prompts();

  public abstract List<Choice> choices();

  public abstract List<Answer> answers();

  @Override
  public MatchingAvalonProbe createAvalonProbe(ProbeData.CreationData data) {
    return new MatchingAvalonProbe(
        data.probeId(),
        prompt(),
        ProbeType.matching,
        data.learningObjectiveId(),
        AssessmentData.buildAttachments(data),
        createAvalonAnswers());
  }

  private List<MatchingAnswer> createAvalonAnswers() {
    List<MatchingAnswer> avalonAnswers = new ArrayList<>();
    // Collects the choice keys of every accepted answer, so that findNoMatchAnswers can tell which
    // choices were left over.
    List<String> matchedChoiceKeys = new ArrayList<>();

    for (int i = 0; i < answers().size(); i++) {
      Answer answer = answers().get(i);

      Map<String, String> dropzoneChoices = new HashMap<>();
      StringBuilder rationaleBuilder = new StringBuilder();

      for (Choice choice : choices()) {
        // This membership test compares keys exactly, while MatchingAnswerData.create compares
        // them ignoring case.
        if (answer.choices().contains(choice.key())) {
          dropzoneChoices.put(choice.key(), choice.content());

          if (choice.rationale() != null) {
            // Rationales of the matched choices are joined in choices() order, each followed by a
            // blank line.
            rationaleBuilder.append(choice.rationale());
            rationaleBuilder.append("\n\n");
          }
        }
      }

      MatchingAnswerData matchingAnswerData = MatchingAnswerData.create(answer, choices(), prompts());
      if (matchingAnswerData != null) {
        matchedChoiceKeys.addAll(answer.choices());
        avalonAnswers.add(new MatchingAnswer(matchingAnswerData.prompt(), dropzoneChoices,
            matchingAnswerData.promptId(), rationaleBuilder.toString()));
      }
    }

    // Example: choices a, b and c with one answer for prompt p1 listing [a] give an answer for p1
    // holding a. They also give separate answers with no prompt for b and for c.
    avalonAnswers.addAll(findNoMatchAnswers(matchedChoiceKeys, choices()));

    return avalonAnswers;
  }

  private static List<MatchingAnswer> findNoMatchAnswers(List<String> matchedChoiceKeys,
                                                         List<Choice> choices) {
    List<MatchingAnswer> matchingAnswers = new ArrayList<>();

    for (Choice choice : choices) {
      // Each leftover choice becomes an answer with a null prompt, an empty prompt id and that
      // choice's own rationale.
      if (!matchedChoiceKeys.contains(choice.key())) {
        matchingAnswers.add(
            new MatchingAnswer(null, Collections.singletonMap(choice.key(), choice.content()), "", choice.rationale()));
      }
    }

    return matchingAnswers;
  }

  public static TypeAdapter<MatchingAssessmentData> typeAdapter(Gson gson) {
    return new AutoValue_MatchingAssessmentData.GsonTypeAdapter(gson);
  }

  protected abstract static class MatchingAnswerData {
    public abstract String prompt();
    public abstract List<String> choice();
    public abstract String promptId();

    public static MatchingAnswerData create(Answer answer, List<Choice> choices, List<Prompt> prompts) {
      String prompt = null;
      String promptId = "";

      // The first prompt whose key equals answer.prompt() ignoring case wins. With no match, the
      // prompt stays null and the id stays empty.
      for (Prompt p : prompts) {
        if (p.key().equalsIgnoreCase(answer.prompt())) {
          prompt = p.content();
          promptId = p.key();
          break;
        }
      }

      List<String> values = new ArrayList<>();
      // Contents follow choices() order and skip empty content. An answer that lists the same key
      // twice adds that content twice.
      for (Choice choice : choices) {
        for (String choiceKey : answer.choices()) {
          if (choice.key().equalsIgnoreCase(choiceKey)
              && !TextUtils.isEmpty(choice.content())) {
            values.add(choice.content());
          }
        }
      }

      return new AutoValue_MatchingAssessmentData_MatchingAnswerData(prompt, values, promptId);
    }
  }

  public static final class MatchingAssessmentDataDeserializer
      extends AssessmentDataDeserializer {
    @Override
    protected Class<? extends AirProbe> assessmentClass() {
      return MatchingProbe.class;
    }

    @Override
    protected AirType type() {
      return AirType.MATCHING;
    }
  }
}
