/*
 * Builds two 93-entry tables indexed by character code for writing JSON strings: escapeStrings
 * gives the escape text and escapeFlags is nonzero where a character needs escaping.
 */
package json.internal;

public abstract class JsonEscapes {

    public static final String[] escapeStrings;

    public static final byte[] escapeFlags;

    public static final char hexDigit(int x) {
        // Uses only the low four bits; values above 9 become lowercase letters.
        x &= 15;
        return x < 10 ? (char) (48 + x) : (char) (87 + x);
    }

    static {
        String[] strings = new String[93];
        // control characters are written as \\uXXXX escapes
        for (int c = 0; c < 32; ++c) {
            strings[c] = "\\u" + hexDigit(c >> 12) + hexDigit(c >> 8) + hexDigit(c >> 4) + hexDigit(c);
        }
        // These overwrite the generic four-digit form for characters that have a short escape.
        strings[34] = "\\\"";
        strings[92] = "\\\\";
        strings[9] = "\\t";
        strings[8] = "\\b";
        strings[10] = "\\n";
        strings[13] = "\\r";
        strings[12] = "\\f";
        escapeStrings = strings;

        byte[] flags = new byte[93];
        for (int c = 0; c < 32; ++c) {
            flags[c] = (byte) 1;
        }
        flags[34] = (byte) 34;
        flags[92] = (byte) 92;
        flags[9] = (byte) 116;
        flags[8] = (byte) 98;
        flags[10] = (byte) 110;
        flags[13] = (byte) 114;
        flags[12] = (byte) 102;
        escapeFlags = flags;
    }

}
