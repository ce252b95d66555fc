/*
 * Wraps a compiled java.util.regex pattern, translating its own option bits into Pattern flags,
 * and hands each input to a new MatchCursor with a fresh matcher.
 */
package crypto;

import java.util.regex.Pattern;

final class PatternMatcher {
    
    private int flags = 0;
    private Pattern pattern = null;

    public PatternMatcher(String patternString) {
        this(patternString, 0);
    }

    public PatternMatcher(String patternString, int compileFlags) {
        flags = 0;
        // Bit 1 gives DOTALL (32), bit 2 gives MULTILINE (8) only when bit 1 is clear, and bit 4
        // gives CASE_INSENSITIVE (2); options 5 yield flags 34.
        if ((compileFlags & 1) == 1) {
            flags |= 32;
        }
        else {
            if ((compileFlags & 2) == 2) {
                flags |= 8;
            }
        }
        if ((compileFlags & 4) == 4) {
            flags |= 2;
        }
        pattern = Pattern.compile(patternString, flags);
    }

    public final MatchCursor match(String input) {
        return new MatchCursor(input, pattern.matcher(input));
    }
}
