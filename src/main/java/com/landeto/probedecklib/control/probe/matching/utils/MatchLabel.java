/*
 * Immutable holder for one text label.
 */
package com.landeto.probedecklib.control.probe.matching.utils;

public final class MatchLabel {
   public final String label;

   public MatchLabel(String label) {
      this.label = label;
   }
}
