/*
 * Cuts input to 255 characters, ending a cut string with three dots. Control characters, and
 * characters with no Unicode block or in the SPECIALS block, are replaced by '?'. A null input
 * fails on toCharArray.
 */
package app.core;

import java.util.Arrays;

public class TextSanitizer {
    public static String sanitize(String input) {
        final char[] buffer;
        // Cut to 255 characters, ending the cut text with "..."
        if (input.toCharArray().length <= 255) buffer = input.toCharArray();
        else buffer = Arrays.copyOf(input.toCharArray(), 255);
        if (input.toCharArray().length > 255) {
            // A 300-character input keeps characters 0 to 251 and gets dots at 252 to 254.
            for (int i = 252; i < 255; i++) buffer[i] = '.';
        }
        final StringBuilder stringBuilder = new StringBuilder();
        for (final char currentChar : buffer) {
            if (
                    Character.isISOControl(currentChar) ||
                            Character.UnicodeBlock.of(currentChar) == null ||
                            Character.UnicodeBlock.of(currentChar) == Character.UnicodeBlock.SPECIALS
            ) {
                stringBuilder.append('?');
            } else {
                stringBuilder.append(currentChar);
            }
        }
        return stringBuilder.toString();
    }
}
