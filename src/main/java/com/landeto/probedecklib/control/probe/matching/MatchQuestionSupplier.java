/*
 * Adapts ProbeCardMatchQuestion to a Kotlin Function0: the id chosen at construction decides which
 * of the three static supply methods invoke calls. Id 0 calls the primary method, 1 the secondary,
 * and any other value the default.
 */
package com.landeto.probedecklib.control.probe.matching;

import kotlin.jvm.functions.Function0;

public final class MatchQuestionSupplier implements Function0 {
   public final int id;
   public final ProbeCardMatchQuestion question;

   public MatchQuestionSupplier(ProbeCardMatchQuestion question, int id) {
      this.id = id;
      this.question = question;
   }

   @Override
   public final Object invoke() {
      int id = this.id;
      ProbeCardMatchQuestion question = this.question;
      switch(id) {
      case 0:
         return ProbeCardMatchQuestion.supplyPrimary(question);
      case 1:
         return ProbeCardMatchQuestion.supplySecondary(question);
      default:
         return ProbeCardMatchQuestion.supplyDefault(question);
      }
   }
}
