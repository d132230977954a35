/*
 * Tests a code point against ICU binary property 57 through UCharacter, the same check
 * EmojiSupport uses.
 */
package app.content;

import android.icu.lang.UCharacter;

import java.util.function.IntPredicate;

public final class EmojiPresentationPredicate implements IntPredicate {
    @Override  // java.util.function.IntPredicate
    public final boolean test(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, 57);
    }
}
