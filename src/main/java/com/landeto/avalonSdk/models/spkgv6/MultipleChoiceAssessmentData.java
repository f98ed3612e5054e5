/*
 * Shared base for choice-based assessment data. It holds the choice list and common options, and
 * leaves each subclass to decide which choice keys are correct.
 */
package com.landeto.avalonSdk.models.spkgv6;

import android.text.TextUtils;

import java.util.List;

import answers.ProbeAnswer;

import choiceprobes.AvalonProbe;

import answers.AvalonAnswer;

public abstract class MultipleChoiceAssessmentData<T extends AvalonProbe>
    extends AssessmentData<T> {

  protected static final double CORRECT_ANSWER_SCORE = 1d;
  protected static final double INCORRECT_ANSWER_SCORE = 0d;

  public abstract List<String> audioSettings();

  protected abstract String answerKey();

  protected abstract List<String> getAnswers();

  public abstract boolean random();

  public abstract String maxChoices();

  public abstract List<Choice> choices();

  public abstract boolean metaBeforeChoices();

  protected abstract boolean isAnswerCorrect(String answerKey);

  /**
   * Produces one answer per choice, in the same order. Each is scored 1 when isAnswerCorrect
   * accepts its key and 0 otherwise.
   */
  protected AvalonAnswer[] createAvalonAnswers() {
    AvalonAnswer[] answers = new AvalonAnswer[choices().size()];
    for (int i = 0; i < choices().size(); i++) {
      Choice choice = choices().get(i);
      double score =
          isAnswerCorrect(choice.key())
              ? CORRECT_ANSWER_SCORE
              : INCORRECT_ANSWER_SCORE;

      answers[i] = new ProbeAnswer(choice.key(), choice.rationale(), choice.content(), (float) score);
    }

    return answers;
  }

  protected String filterProbeText(String preTextContent) {
    if (TextUtils.isEmpty(preTextContent)) {
      return "";
    }
    // Strips literal <p> and </p> tags, so "<p>Yes</p>" becomes "Yes". Null or empty input becomes
    // an empty string.
    return preTextContent.replaceAll("<p>", "").replaceAll("</p>", "");
  }
}
