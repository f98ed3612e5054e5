package com.landeto.probedecklib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for probe content.
 */
public final class StringUtils {

    private static final Pattern NCR = Pattern.compile("&#([xX][0-9a-fA-F]+|[0-9]+);");

    private StringUtils() {
    }

    /**
     * Replaces numeric character references ("&#233;", "&#xE9;") with the characters they name.
     * A reference to no valid code point is left as it is. Null gives null.
     */
    public static String decodeNCR(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = NCR.matcher(text);
        StringBuffer out = new StringBuffer(text.length());
        while (matcher.find()) {
            String number = matcher.group(1);
            String replacement = matcher.group();
            try {
                int codePoint = number.charAt(0) == 'x' || number.charAt(0) == 'X'
                        ? Integer.parseInt(number.substring(1), 16)
                        : Integer.parseInt(number);
                if (Character.isValidCodePoint(codePoint)) {
                    replacement = new String(Character.toChars(codePoint));
                }
            } catch (NumberFormatException e) {
                // Too large for an int: keep the reference as written.
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
