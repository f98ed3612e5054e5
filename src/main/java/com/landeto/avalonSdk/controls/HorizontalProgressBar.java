package com.landeto.avalonSdk.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.ViewCompat;

import com.landeto.avalonSdk.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

/**
 * Three-section bar showing completed, started and not yet started counts, plus an info button
 * that opens a dialog with the same figures.
 */
@Instrumented
public class HorizontalProgressBar extends LinearLayout {
   public static final int DEFAULT_COUNT = 0;
   public final Guideline end_guideline;
   public final TextView end_label;
   public final ProgressBar progressBar;
   public final Guideline start_guideline;
   public final TextView start_label;
   public final Guideline middle_guideline;
   public final TextView middle_label;
   public final TextView percent_text;
   public final Button close;
   public final Dialog progressDialog;
   public final TextView completedText;
   public final TextView startedText;
   public final TextView unstartedText;

   public int percent = 0;
   public int completedCount = 0;
   public int startedCount = 0;
   public int unstartedCount = 0;

   public int retryCount = 0;

   public HorizontalProgressBar(Context context) {
      this(context, null);
   }

   public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs);
   }

   public HorizontalProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);

      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with this as root attaches the layout directly to this view.
      ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.control_horizontal_progress_bar, this);

      progressBar = layout.findViewById(R.id.progress_bar);
      // With a maximum of 100, progress and secondaryProgress are percentages of the bar width.
      progressBar.setMax(100);

      start_guideline = layout.findViewById(R.id.start_guideline);
      middle_guideline = layout.findViewById(R.id.middle_guideline);
      end_guideline = layout.findViewById(R.id.end_guideline);

      start_label = layout.findViewById(R.id.start_label);
      middle_label = layout.findViewById(R.id.middle_label);
      end_label = layout.findViewById(R.id.end_label);

      percent_text = layout.findViewById(R.id.percent_text);

      ImageButton infoButton = layout.findViewById(R.id.info_button);
      infoButton.setColorFilter(context.getColor(R.color.avalon_progress_bar_text));
      infoButton.setOnClickListener(new InfoButtonClickListener(this, context));

      // The dialog is built once here and refilled by InfoButtonClickListener each time it opens.
      progressDialog = new Dialog(context, R.style.dialog_theme);
      progressDialog.setContentView(R.layout.control_dialog_progress);

      completedText = progressDialog.findViewById(R.id.completed_text);
      startedText = progressDialog.findViewById(R.id.started_text);
      unstartedText = progressDialog.findViewById(R.id.unstarted_text);
      ((CardView) progressDialog.findViewById(R.id.progress_dialog_root)).setAccessibilityPaneTitle(context.getString(R.string.accessibility_title_progress_information));

      close = progressDialog.findViewById(R.id.close_button);
      close.setOnClickListener(v -> {progressDialog.dismiss();});
      ViewCompat.setAccessibilityDelegate(close, new AccessibilityCloseDelegate(context));
   }

   /**
    * Sets the counts without animation.
    */
   public void setSectionedProgress(int completed, int started, int remaining) {
      this.setSectionedProgress(completed, started, remaining, false);
   }

   /**
    * Set the three sections of progress on this bar.  The first section is "complete" and will be
    * the first section shown in the bar.  The second section is "started" and will show after the
    * first section.  The third section is "not yet started" and will show from where the second
    * section ends to the end of the bar.
    * <p>
    * Each section must be 0 or greater in value.  A negative section is treated as 0.
    *
    * @param completed count for the completed section
    * @param started count for the started section
    * @param remaining count for the not yet started section
    * @param showAnimations whether to animate the bar and guidelines to the new positions
    */
   public void setSectionedProgress(int completed, int started, int remaining,
                                    boolean showAnimations) {
      completed = completed < 0 ? 0 : completed;
      remaining = remaining < 0 ? 0 : remaining;
      started = started < 0 ? 0 :  started;
      // Example: 9, 1, 0 gives total 10, so completed is 90% and started is 10%. All zeros leave
      // both at 0% and skip the division.
      int total = completed + started + remaining;

      // Kept so the info dialog shows the counts from the latest call.
      completedCount = completed;
      startedCount = started;
      unstartedCount = remaining;

      Resources resources = getContext().getResources();
      String formatString = resources.getString(R.string.avalon_progress_bar_a11y, completedCount,
              getConceptLabel(completedCount), startedCount, getConceptLabel(startedCount),
              unstartedCount, getConceptLabel(unstartedCount));
      progressBar.setContentDescription(formatString);

      float completedPercent = 0.0f;
      float startedPercent = 0.0f;

      if (total != 0) {
         completedPercent = 100 * ((float) completed / total);
         startedPercent = 100 * ((float) started / total);
      }

      // Each section must be at least 10%
      int coarseCompletedPercent = Math.max((int) completedPercent, 10); // Start point
      // Each section is floored at 10%, so an empty section still has room for its label.
      int coarseStartedPercent = Math.max((int) startedPercent, 10); // Length of 2nd bar

      // If the first two sections take more than 90%, shrink the started section and then the
      // completed section by the overflow, never below 10%, so the third section keeps its room.
      int coarseTotal = coarseCompletedPercent + coarseStartedPercent;
      if (coarseTotal > 90) {
         // Example: 90 and 10 sum to 100. Started is already at 10 and stays there. Completed then
         // drops by 10 to 80, leaving 10% for the third section. After both steps the first two
         // sections never sum above 90.
         coarseStartedPercent = Math.max(coarseStartedPercent - (coarseTotal - 90), 10);
         coarseTotal = coarseCompletedPercent + coarseStartedPercent;
         if (coarseTotal > 90) {
            coarseCompletedPercent = Math.max(coarseCompletedPercent - (coarseTotal - 90), 10);
            coarseTotal = coarseCompletedPercent + coarseStartedPercent;
         }
      }

      // Each guideline sits in the middle of its section so the label centered on it lines up
      // with that section.
      float gl1 = (float) (coarseCompletedPercent / 2) / 100.0f;
      float gl2 = (float) (coarseCompletedPercent + ((coarseStartedPercent) / 2)) / 100.0f;
      float gl3 = (float) (coarseTotal + ((100 - coarseTotal) / 2)) / 100.0f;

      // I am pretty sure that if gl1 < .05, or gl2 < .10, or gl3 < .10, we have overlapped labels.
      // Check them
      float p1 = gl1 * 100;
      float p2 = gl2 * 100;
      float p3 = gl3 * 100;

      if ((p1 < 5.0f) || (p2 < 10.0f) || (p3 < 10)) {
         // Something is over shooting.  Try 3 times then forget it
         // Keep track of how many times we've been through this process
         retryCount++;
         if (retryCount >= 3) {
            // Leave if we've tried 3 times
            gl1 = 0.3f;
            gl2 = 0.3f;
            gl3 = 0.3f;
         } else {
            // Try again
            LogInstrumentation.e("===ProgressBug===", "com:" + completed + " sta:" + started + " rem:" + remaining);
            LogInstrumentation.e("===ProgressBug===", "retry:" + retryCount + " Positions sta:" + gl1 + " mid:" + gl2 + " end:" + gl3);
            // Reruns with the same arguments, so each pass repeats the same calculation.
            setSectionedProgress(completed, started, remaining, showAnimations);
            return;
         }
      }
      retryCount = 0;

      Guideline endGuideline = end_guideline;
      Guideline middleGuideline = middle_guideline;
      Guideline startGuideline = start_guideline;

      // Animate the progress to the new sections.
      if (showAnimations) {
         // The primary progress covers the completed section only.
         Animator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), coarseCompletedPercent);
         animator.setInterpolator(new AccelerateDecelerateInterpolator());

         // Secondary progress marks the cumulative end of the started section, so the part past
         // the primary progress shows as the second section.
         Animator animatorSecond = ObjectAnimator.ofInt(progressBar, "secondaryProgress", progressBar.getSecondaryProgress(), coarseCompletedPercent + coarseStartedPercent);
         animatorSecond.setInterpolator(new AccelerateDecelerateInterpolator());

         ValueAnimator startAnimation = createGuidelineAnimator(startGuideline, gl1);
         ValueAnimator middleAnimation = createGuidelineAnimator(middleGuideline, gl2);
         ValueAnimator endAnimation = createGuidelineAnimator(endGuideline, gl3);

         AnimatorSet animatorSet = new AnimatorSet();
         animatorSet.playTogether(animator, animatorSecond, startAnimation, middleAnimation, endAnimation);
         animatorSet.setDuration(300);
         // The labels change only when the animation ends, so new counts never appear at the old
         // positions.
         animatorSet.addListener(new ProgressAnimationEndListener(this, completed, started, remaining));

         animatorSet.start();
      } else {
         progressBar.setProgress(coarseCompletedPercent);
         progressBar.setSecondaryProgress(coarseCompletedPercent + coarseStartedPercent);
         startGuideline.setGuidelinePercent(gl1);
         middleGuideline.setGuidelinePercent(gl2);
         endGuideline.setGuidelinePercent(gl3);

         // Labels show the raw counts, not the coarse percentages used for layout.
         start_label.setText(String.valueOf(completed));
         middle_label.setText(String.valueOf(started));
         end_label.setText(String.valueOf(remaining));
      }
   }

   /**
    * Animates from the guideline's current guidePercent to the target. The listener computes each
    * value itself from the animated fraction.
    */
   public static ValueAnimator createGuidelineAnimator(Guideline guideline, float percent) {
      float start = ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
      ValueAnimator animator = ValueAnimator.ofFloat(start, percent);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addUpdateListener(new GuidelineAnimationListener(guideline, start, percent));
      return animator;
   }

   public final String getConceptLabel(int numberOfConcepts) {
      // Only exactly one takes the singular label, so zero uses the plural.
      int conceptLabelResourceId = numberOfConcepts == 1 ? R.string.avalon_progress_concept : R.string.avalon_progress_concepts;
      return getContext().getResources().getString(conceptLabelResourceId);
   }

   /**
    * Stored so the info dialog title can show it later.
    */
   public void setProgressPercent(int percent) {
      Resources resources = getContext().getResources();
      String progressPercent = resources.getString(R.string.avalon_progress_percent_short, percent);
      percent_text.setText(progressPercent);
      percent_text.setContentDescription(resources.getString(R.string.avalon_progress_percent_a11y,
              percent));

      this.percent = percent;
   }
}
