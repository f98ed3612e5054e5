/*
 * Turns fill-in-the-blank assessment data into a FillInTheBlankAvalonProbe. createAvalonProbe
 * combines the probe id, learning objective and attachments from the creation data with two other
 * inputs: answers built from answers(), and matching rules parsed again from the raw "data" JSON
 * object. The nested deserializer ties this type to FillInTheBlankProbe and
 * AirType.FILL_IN_THE_BLANK.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.FillInTheBlankProbe;

import java.util.LinkedHashMap;
import java.util.List;

import answers.ProbeAnswer;
import fillinprobes.FillInTheBlankAvalonProbe;
import fillinprobes.FillInTheBlankRules;

public abstract class FillInTheBlankAssessmentData
    extends AssessmentData<FillInTheBlankAvalonProbe> {

  public abstract List<String> audioSettings();

  public abstract String inputFormat();

  public abstract boolean caseSensitive();

  public abstract boolean ignoreSpelling();

  public abstract boolean allowAnyOrder();

  public abstract List<FillInTheBlankAnswer> answers();

  @Override
  public FillInTheBlankAvalonProbe createAvalonProbe(ProbeData.CreationData data) {
    LinkedHashMap<String, ProbeAnswer[]> avalonAnswers = createFillInAnswers();
    return new FillInTheBlankAvalonProbe(
        data.probeId(),
        prompt(),
        data.learningObjectiveId(),
        AssessmentData.buildAttachments(data),
        avalonAnswers,
        createFillInRules(data.jsonObject().getAsJsonObject("data")));
  }

  /**
   * Produces one entry per blank, keyed by the blank's index as a string ("0", "1" and so on), and
   * LinkedHashMap keeps them in insertion order. Example: a first blank with values
   * ["cat","kitten"] and rationale ["r1"] becomes key "0" with two answers. Their rationales are
   * "r1" and "", and each is scored 1.0.
   */
  private LinkedHashMap<String, ProbeAnswer[]> createFillInAnswers() {
    LinkedHashMap<String, ProbeAnswer[]> answers = new LinkedHashMap<>();
    for (int i = 0; i < answers().size(); i++) {
      FillInTheBlankAnswer answer = answers().get(i);
      ProbeAnswer[] avalonAnswers = new ProbeAnswer[answer.values().size()];
      for (int j = 0; j < answer.values().size(); j++) {
        // The rationale list is optional and may be shorter than the values list; missing entries
        // become an empty string.
        String rationale =
            answer.rationale() != null && j < answer.rationale().size()
                ? answer.rationale().get(j)
                : "";
        avalonAnswers[j] =
            new ProbeAnswer(createUniqueId(), rationale, answer.values().get(j), 1.0f);
      }
      answers.put("" + i, avalonAnswers);
    }
    return answers;
  }

  /**
   * The rules come from the AIR FillInTheBlankProbe parsed from the JSON, which also carries
   * ignorePunctuation, ignoreAccents and ignoreSpacing. They do not come from this class's
   * caseSensitive, ignoreSpelling and allowAnyOrder accessors.
   */
  private FillInTheBlankRules createFillInRules(JsonObject jsonObject) {
    FillInTheBlankProbe assessment =
        (FillInTheBlankProbe)
            AirProbe.fromJson(jsonObject.toString(), AirType.FILL_IN_THE_BLANK);

    return new FillInTheBlankRules(
        assessment.getCaseSensitive(),
        assessment.getIgnoreSpelling(),
        assessment.getAllowAnyOrder(),
        assessment.getIgnorePunctuation(),
        assessment.getIgnoreAccents(),
        assessment.getIgnoreSpacing());
  }

  public static TypeAdapter<FillInTheBlankAssessmentData> typeAdapter(Gson gson) {
    return new AutoValue_FillInTheBlankAssessmentData.GsonTypeAdapter(gson);
  }

  public static final class FillInTheBlankAssessmentDataDeserializer
      extends AssessmentDataDeserializer {
    @Override
    protected Class assessmentClass() {
      return FillInTheBlankProbe.class;
    }

    @Override
    protected AirType type() {
      return AirType.FILL_IN_THE_BLANK;
    }
  }
}
