/*
 * Immutable pair of two strings, a key and a value.
 */
package com.landeto.probedecklib.control.probe.matching.utils;

public final class MatchPair {
   public final String key;
   public final String value;

   public MatchPair(String key, String value) {
      this.key = key;
      this.value = value;
   }
}
