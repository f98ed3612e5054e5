/*
 * Renders the result card for a scored-answer probe: the chosen answers with a right or wrong mark
 * on each, any remediation text, the probe's correct answers, the overall verdict and the chosen
 * confidence. initCard must run first, since it looks up every view field and wires the scroller;
 * populateResults then fills those views. Every answer row comes from one shared item layout,
 * whose state frame is shown for chosen answers and hidden for explanation and correct-answer
 * rows. Its text stub is filled through ProbeText with the probe's blank marker. Scroll queries
 * and reset all go through the scroller found in initCard.
 */
package com.landeto.probedecklib.control.probe.multiplechoice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MergedCallbacks;
import com.landeto.probedecklib.R;
import com.landeto.probedecklib.control.AfterScrollView;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.ProbeCardResult;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.control.probeText.ProbeText;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.model.answer.ScoredAnswer;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.probedecklib.model.probe.ScoredAnswerProbe;
import com.landeto.probedecklib.utils.AccessibilityText;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.landeto.probedecklib.utils.ImageViewExtKt;
import com.landeto.probedecklib.utils.StringUtils;

import java.util.ArrayList;

public class ProbeCardScoredAnswerResult extends ProbeCardResult<ScoredAnswer[]> {
   public LinearLayout answeredContent;
   public AfterScrollView scroller;
   public LinearLayout explanationLayout;
   public LinearLayout correctContent;
   public ViewStub questionStub;
   public ImageView resultIcon;
   public ViewGroup confidenceResult;
   public TextView confidenceLevel;
   public TextView resultLabel;
   public TextView explanationLabel;
   /**
    * Holds the answers passed to populateResults at first, then is replaced near the end of that
    * method with the probe's correct answers.
    */
   public ScoredAnswer[] correctAnswers;

   public ProbeCardScoredAnswerResult(Context context, PopulateCardData data) {
      super(context, data);
   }

   /**
    * Static accessor for the deck field inherited from the base class; scrollDeckOf returns the
    * same field.
    */
   public static ProbeCardDeck deckOf(ProbeCardScoredAnswerResult result) {
      return result.deck;
   }

   public static ProbeCardDeck scrollDeckOf(ProbeCardScoredAnswerResult result) {
      return result.deck;
   }

   /**
    * Returns the CORRECT-status answers in the probe's order. A ScoredAnswerProbe with no correct
    * answers gives an empty list, while any other probe type gives null.
    */
   public static ArrayList<ScoredAnswer> filterCorrectAnswers(Probe probe) {
      if(!(probe instanceof ScoredAnswerProbe)) {
         return null;
      }

      ArrayList<ScoredAnswer> list = new ArrayList<>();
      for(ScoredAnswer answer : ((ScoredAnswerProbe)probe).getAnswers()) {
         if(answer.status() == ScoredAnswer.Status.CORRECT) {
            list.add(answer);
         }
      }

      return list;
   }

   @Override
   public int getLayoutId() {
      return R.layout.control_card_result_single;
   }

   @Override
   public final void initCard(ProbeCardDeck deck, boolean flag1, boolean flag2, FragmentLauncher launcher) {
      // Both boolean arguments are ignored; the base always receives false for them.
      super.initCard(deck, false, false, launcher);
      this.handleChallengeMode();
      this.answeredContent = (LinearLayout)this.card.findViewById(R.id.answered_content);
      this.explanationLayout = (LinearLayout)this.card.findViewById(R.id.explanation_layout);
      this.confidenceResult = (ViewGroup)this.card.findViewById(R.id.confidence_result);
      this.confidenceLevel = (TextView)this.card.findViewById(R.id.result_confidence_level);
      this.questionStub = (ViewStub)this.card.findViewById(R.id.question_stub);
      this.resultIcon = (ImageView)this.card.findViewById(R.id.result_icon);
      this.resultLabel = (TextView)this.card.findViewById(R.id.result_label);
      this.correctContent = (LinearLayout)this.card.findViewById(R.id.correct_content);
      this.explanationLabel = (TextView)this.card.findViewById(R.id.explanation_label);
      // Must be set here, since reset, isScrolledToLimit and isScrollable all dereference it.
      this.scroller = (AfterScrollView)this.card.findViewById(R.id.probe_scroller);
      this.scroller.setOnAfterScrollListener(new MergedCallbacks(this, 28));
      this.scroller.refreshScrollState();
   }

   @Override
   public final void reset() {
      this.scroller.resetScroll();
   }

   @Override
   public final boolean isScrolledToLimit(boolean atTop) {
      // true reports the scroller's start flag, false its end flag.
      return atTop ? this.scroller.scrolledToStart : this.scroller.scrolledToEnd;
   }

   @Override
   public final boolean isScrollable() {
      return this.scroller.isScrollable();
   }

   @Override
   public final void showMasteredUI() {
      // Only relabels the next button with the finish text.
      this.nextButton.setText(R.string.finish_button);
   }

   @Override
   public final void populateResults(ScoredAnswer[] answers, Confidence confidence) {
      this.correctAnswers = answers;
      this.confidence = confidence;
      // The overall verdict comes from the probe, judged on the given answers before any views are
      // built.
      boolean correct = this.probe.isCorrect(answers);
      ScoredAnswer[] givenAnswers = this.correctAnswers;
      // "layout_inflater" is the standard system-service name for LayoutInflater.
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      // Clearing these containers keeps a repeated call from stacking a second set of answer and
      // correct rows.
      this.answeredContent.removeAllViews();
      this.correctContent.removeAllViews();
      int explanationCount;

      // An empty answer array yields a single red "no answer" row marked as a failure in place of
      // per-answer rows.
      if(givenAnswers.length == 0) {
         // Inflated with attachToRoot false so the container supplies layout params, then added
         // explicitly.
         View view = inflater.inflate(R.layout.control_answer_result_item, this.answeredContent, false);
         this.answeredContent.addView(view);
         ((FrameLayout)view.findViewById(R.id.answer_state_frame)).setVisibility(0);
         ImageView successIcon = (ImageView)view.findViewById(R.id.answer_state_success);
         ImageView failureIcon = (ImageView)view.findViewById(R.id.answer_state_failure);
         // 8 is GONE and 0 is VISIBLE, so only the failure icon shows.
         successIcon.setVisibility(8);
         failureIcon.setVisibility(0);
         ViewStub stub = (ViewStub)view.findViewById(R.id.answer_text_stub);
         String noAnswerText = this.getResources().getString(R.string.no_answer_selected);
         ProbeText text = ProbeText.fillStub(stub, this.getContext());
         text.setTextSize(R.dimen.text_scale_title_small);
         text.setTextColor(R.color.text_red);
         text.fillText(noAnswerText, this.probe.getBlankMarker());
         // Nothing was chosen, so there are no remediations and the explanation section is hidden
         // below.
         explanationCount = 0;
      } else {
         explanationCount = 0;

         for(ScoredAnswer answer : givenAnswers) {
            // Remediations are counted so the explanation label and layout can be shown or hidden
            // together afterwards. For example, two given answers with one non-empty remediation
            // give two answer rows and one explanation row.
            if(!TextUtils.isEmpty(answer.getRemediation())) {
               ++explanationCount;
               View explanationView = inflater.inflate(R.layout.control_answer_result_item, this.explanationLayout, false);
               this.explanationLayout.addView(explanationView);
               ((FrameLayout)explanationView.findViewById(R.id.answer_state_frame)).setVisibility(8);
               ViewStub explanationStub = (ViewStub)explanationView.findViewById(R.id.answer_text_stub);
               String remediation = answer.getRemediation();
               ProbeText explanationText = ProbeText.fillStub(explanationStub, this.getContext());
               explanationText.setTextSize(R.dimen.text_scale_title_small);
               explanationText.setTextColor(R.color.text_deep_grey);
               explanationText.fillText(remediation, this.probe.getBlankMarker());
            }

            View view = inflater.inflate(R.layout.control_answer_result_item, this.answeredContent, false);
            this.answeredContent.addView(view);
            ((FrameLayout)view.findViewById(R.id.answer_state_frame)).setVisibility(0);
            ImageView successIcon = (ImageView)view.findViewById(R.id.answer_state_success);
            ImageView failureIcon = (ImageView)view.findViewById(R.id.answer_state_failure);
            int accessLabel;
            // Each row's icon follows that answer's own status, independent of the overall verdict
            // computed above.
            if(answer.status() == ScoredAnswer.Status.CORRECT) {
               successIcon.setVisibility(0);
               failureIcon.setVisibility(8);
               accessLabel = R.string.answer_correct_access;
            } else {
               successIcon.setVisibility(8);
               failureIcon.setVisibility(0);
               accessLabel = R.string.answer_incorrect_access;
            }

            ViewStub stub = (ViewStub)view.findViewById(R.id.answer_text_stub);
            String answerText = answer.getText();
            ProbeText text = ProbeText.fillStub(stub, this.getContext());
            text.setTextSize(R.dimen.text_scale_title_small);
            text.setTextColor(R.color.text_deep_grey);
            text.fillText(answerText, this.probe.getBlankMarker());
            // The row's description joins the localized correct or incorrect label and the
            // accessibility-prepared answer text as "<label>: <text>".
            String accessibleText = AccessibilityText.prepareTextForAccessibility(answer.getText(), this.getContext(),
                    this.probe.getBlankMarker()).toString();
            view.setContentDescription(this.getContext().getResources().getText(accessLabel) + ": " + accessibleText);
         }
      }

      // One row per correct answer, with the state frame hidden because these rows only list the
      // expected answers.
      for(ScoredAnswer answer : filterCorrectAnswers(this.probe)) {
         View view = inflater.inflate(R.layout.control_answer_result_item, this.correctContent, false);
         this.correctContent.addView(view);
         ((FrameLayout)view.findViewById(R.id.answer_state_frame)).setVisibility(8);
         ViewStub stub = (ViewStub)view.findViewById(R.id.answer_text_stub);
         String answerText = answer.getText();
         ProbeText text = ProbeText.fillStub(stub, this.getContext());
         text.setTextSize(R.dimen.text_scale_title_small);
         text.setTextColor(R.color.text_deep_grey);
         text.fillText(answerText, this.probe.getBlankMarker());
      }

      // Label and layout toggle together; a count of zero hides both.
      if(explanationCount == 0) {
         this.explanationLabel.setVisibility(8);
         this.explanationLayout.setVisibility(8);
      } else {
         this.explanationLabel.setVisibility(0);
         this.explanationLayout.setVisibility(0);
      }

      this.handleMedia(this.card, this.probe);
      // The question is filled with the same blank marker as the answer rows.
      ProbeText.fillStub(this.questionStub, this.getContext()).fillText(this.probe.getQuestion(), this.probe.getBlankMarker());
      // The correct branch tints its icon with the label's color, while the incorrect branch sets
      // its image without a tint.
      if(correct) {
         ImageViewExtKt.setTintedImageResource(this.resultIcon, R.drawable.test_icon_correct, R.color.spec_c15);
         this.resultLabel.setText(R.string.correct);
         this.resultLabel.setTextColor(this.getContext().getColor(R.color.spec_c15));
      } else {
         this.resultIcon.setImageResource(R.drawable.test_icon_incorrect);
         this.resultLabel.setText(R.string.incorrect);
         this.resultLabel.setTextColor(this.getContext().getColor(R.color.text_red));
      }

      this.confidenceLevel.setText(confidence.getTitle());
      // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the confidence container itself is not reported.
      this.confidenceResult.setImportantForAccessibility(2);
      Context context = this.getContext();
      // The description is the heading, then ". ", then each correct text followed by ", ". For a
      // heading H and texts A and B it reads "H. A, B, ".
      StringBuilder description = new StringBuilder();
      description.append(context.getString(R.string.correct_answer));
      description.append(". ");
      ArrayList<ScoredAnswer> correctList = filterCorrectAnswers(this.probe);
      // From here the field holds the probe's correct answers, not the given ones stored at the
      // top.
      this.correctAnswers = correctList.toArray(new ScoredAnswer[correctList.size()]);
      LayoutInflater correctInflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      // The correct rows added by the earlier loop are removed and rebuilt here, so their texts
      // can be collected for the description.
      this.correctContent.removeAllViews();
      ArrayList<String> correctTexts = new ArrayList<>();

      for(ScoredAnswer answer : correctList) {
         View view = correctInflater.inflate(R.layout.control_answer_result_item, this.correctContent, false);
         this.correctContent.addView(view);
         ((FrameLayout)view.findViewById(R.id.answer_state_frame)).setVisibility(8);
         ViewStub stub = (ViewStub)view.findViewById(R.id.answer_text_stub);
         String answerText = answer.getText();
         // An empty text still gets a row but is left out of the spoken description.
         if(!TextUtils.isEmpty(answerText)) {
            correctTexts.add(answerText);
         }

         ProbeText text = ProbeText.fillStub(stub, this.getContext());
         text.setTextSize(R.dimen.text_scale_title_small);
         text.setTextColor(R.color.text_deep_grey);
         text.fillText(answerText, this.probe.getBlankMarker());
      }

      for(String correctText : correctTexts) {
         description.append(AccessibilityText.prepareTextForAccessibility(correctText, context, this.probe.getBlankMarker()));
         description.append(", ");
      }

      // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so the container is reported with the built
      // description.
      this.correctContent.setImportantForAccessibility(1);
      this.correctContent.setContentDescription(description.toString());
   }
}
