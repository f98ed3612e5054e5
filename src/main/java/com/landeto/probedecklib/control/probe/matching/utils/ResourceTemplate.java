/*
 * Loads a raw Android resource into a mutable buffer, then substitutes {name} placeholders in
 * place and returns the text through toString. Each replacement edits the same buffer, so
 * successive replacements accumulate.
 */
package com.landeto.probedecklib.control.probe.matching.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class ResourceTemplate {
   public final StringBuilder content = new StringBuilder();

   public ResourceTemplate(int resId, Context context) {
      try {
         try(InputStreamReader streamReader = new InputStreamReader(context.getResources().openRawResource(resId));
             BufferedReader reader = new BufferedReader(streamReader)) {
            // readLine strips each line terminator, so every line, the last included, ends with
            // exactly one '\n', and CRLF text comes out with '\n'.
            while(true) {
               String line = reader.readLine();
               if(line == null) {
                  break;
               }

               this.content.append(line);
               this.content.append('\n');
            }
         }
      } catch(Throwable thrown) {
         // Any failure, such as a missing resource id or a read error, reaches the caller
         // unchanged.
         throw rethrow(thrown);
      }
   }

   public final void replacePlaceholder(String placeholder, String value) {
      String token = "{" + placeholder + "}";
      int from = 0;

      while(true) {
         int index = this.content.indexOf(token, from);
         if(index < 0) {
            return;
         }

         this.content.replace(index, index + token.length(), value);
         // Scanning resumes after the inserted value, so a value containing the token is not
         // replaced again. For example, "a {x} b {x}" with x set to "1" gives "a 1 b 1".
         from = index + value.length();
      }
   }

   @Override
   public final String toString() {
      return this.content.toString();
   }

   // Rethrows checked exceptions without declaring them on the constructor.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
