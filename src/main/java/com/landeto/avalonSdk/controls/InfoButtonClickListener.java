/*
 * On a click on the info button, fills the progress bar's dialog with the latest percent and the
 * completed, started and unstarted counts read from the bar's fields. It then shows the dialog and
 * moves accessibility focus to the close button. Each count line comes from a format string, gets
 * its leading number bolded, and gets a content description that marks it as item 1, 2 or 3 of 3.
 */
package com.landeto.avalonSdk.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.landeto.avalonSdk.R;

public final class InfoButtonClickListener implements View.OnClickListener {
   public final HorizontalProgressBar progressBar;
   public final Context context;

   public InfoButtonClickListener(HorizontalProgressBar progressBar, Context context) {
      this.progressBar = progressBar;
      this.context = context;
   }

   @Override
   public final void onClick(View v) {
      // Values are read at click time, so they reflect the most recent setSectionedProgress and
      // setProgressPercent calls.
      int percent = progressBar.percent;
      int completed = progressBar.completedCount;
      int started = progressBar.startedCount;
      int unstarted = progressBar.unstartedCount;
      String percentText = context.getResources().getString(R.string.avalon_progress_percent, percent);
      ((TextView) progressBar.progressDialog.findViewById(R.id.progress_title)).setText(percentText);
      SpannableStringBuilder completedBuilder = new SpannableStringBuilder();
      completedBuilder.append(context.getResources().getString(R.string.avalon_progress_completed, completed, progressBar.getConceptLabel(completed)));
      // The bold span covers as many leading characters as the number has digits. For example, 12
      // bolds characters 0 and 1, which matches the number when the format string begins with it.
      completedBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(completed).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      progressBar.completedText.setText(completedBuilder);
      // The list-item wrapper tells a screen reader this is the first of three entries. The
      // started and unstarted lines use positions 2 and 3.
      progressBar.completedText.setContentDescription(context.getString(R.string.accessible_list_item, 1, 3, completedBuilder.toString()));
      SpannableStringBuilder startedBuilder = new SpannableStringBuilder();
      startedBuilder.append(context.getResources().getString(R.string.avalon_progress_started, started, progressBar.getConceptLabel(started)));
      startedBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(started).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      progressBar.startedText.setText(startedBuilder);
      progressBar.startedText.setContentDescription(context.getString(R.string.accessible_list_item, 2, 3, startedBuilder.toString()));
      SpannableStringBuilder unstartedBuilder = new SpannableStringBuilder();
      unstartedBuilder.append(context.getResources().getString(R.string.avalon_progress_unstarted, unstarted, progressBar.getConceptLabel(unstarted)));
      unstartedBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(unstarted).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      progressBar.unstartedText.setText(unstartedBuilder);
      progressBar.unstartedText.setContentDescription(context.getString(R.string.accessible_list_item, 3, 3, unstartedBuilder.toString()));
      progressBar.progressDialog.show();
      // The close button's description repeats the title and all three lines, so focusing it reads
      // out the whole summary.
      String contentDescription = context.getString(R.string.progress_bar_dialog_close_button_information, percentText, completedBuilder, startedBuilder, unstartedBuilder);
      // Focus is moved after a 500 ms delay, once the shown dialog can take it, so this
      // description is what gets spoken.
      progressBar.close.setContentDescription(contentDescription);
      // Set focus to close button after delay
      progressBar.close.postDelayed(() -> progressBar.close.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null), 500);
   }
}
