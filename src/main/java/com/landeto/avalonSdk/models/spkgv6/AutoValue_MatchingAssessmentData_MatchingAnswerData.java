/*
 * Value holder for one matching answer, with an optional prompt, a required choice list and a
 * required promptId. Equality and hashing are based on these three values. All fields are final,
 * and the list is stored as passed, without being copied.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

final class AutoValue_MatchingAssessmentData_MatchingAnswerData extends MatchingAssessmentData.MatchingAnswerData {

  private final String prompt;
  private final List<String> choice;
  private final String promptId;

  AutoValue_MatchingAssessmentData_MatchingAnswerData(
      String prompt,
      List<String> choice,
      String promptId) {
    this.prompt = prompt;
    // choice and promptId are rejected at construction with a NullPointerException naming the
    // field, while prompt may be null; this is why equals and hashCode null-check only prompt.
    if (choice == null) {
      throw new NullPointerException("Null choice");
    }
    this.choice = choice;
    if (promptId == null) {
      throw new NullPointerException("Null promptId");
    }
    this.promptId = promptId;
  }

  @Override
  public String prompt() {
    return prompt;
  }

  @Override
  public List<String> choice() {
    return choice;
  }

  @Override
  public String promptId() {
    return promptId;
  }

  @Override
  public String toString() {
    return "MatchingAnswerData{"
        + "prompt=" + prompt + ", "
        + "choice=" + choice + ", "
        + "promptId=" + promptId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any MatchingAnswerData implementation can compare equal, because the other object's values
    // are read through its accessors.
    if (o instanceof MatchingAssessmentData.MatchingAnswerData) {
      MatchingAssessmentData.MatchingAnswerData that = (MatchingAssessmentData.MatchingAnswerData) o;
      return ((this.prompt == null) ? (that.prompt() == null) : this.prompt.equals(that.prompt()))
          && (this.choice.equals(that.choice()))
          && (this.promptId.equals(that.promptId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field multiplies by 1000003 and then XORs in that field's hash, so the
    // first step gives 1000003 ^ hash(prompt), with a null prompt contributing 0; int overflow
    // wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (prompt == null) ? 0 : prompt.hashCode();
    h$ *= 1000003;
    h$ ^= choice.hashCode();
    h$ *= 1000003;
    h$ ^= promptId.hashCode();
    return h$;
  }

}
