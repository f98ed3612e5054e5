/*
 * Click listener for multiple-choice answers; the id fixed at construction routes the click and
 * its view to a ProbeAnswersAdapter handler. Id 0 goes to the row handler, and any other id goes
 * to the button handler.
 */
package com.landeto.probedecklib.control.probe.multiplechoice;

import android.view.View;

public final class AnswerClickListener implements View.OnClickListener {
   public final int id;
   public final AnswerViewHolder holder;

   public AnswerClickListener(AnswerViewHolder holder, int id) {
      this.id = id;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      int id = this.id;
      AnswerViewHolder holder = this.holder;
      switch(id) {
      case 0:
         ProbeCardMultipleChoice.ProbeAnswersAdapter.onAnswerRowClick(holder, view);
         return;
      default:
         ProbeCardMultipleChoice.ProbeAnswersAdapter.onAnswerButtonClick(holder, view);
         return;
      }
   }
}
