/*
 * Pairs three static regexes with a per-instance locale, a StringBuilder and lists of OcrSymbol
 * words and Float values.
 */
package app.notes;

import java.util.ArrayList;
import java.util.Locale;

import com.quaranix.postit.azurebackend.model.OcrSymbol;

import kotlin.text.Regex;

public final class TextFormatter {

    public static final Regex WHITESPACE_PATTERN = new Regex("\\s+");

    /**
     * Matches a word character at the start of input or after ?, !, . or an ellipsis plus one
     * whitespace; in "ok. so" it matches "o" and ". s".
     */
    public static final Regex SENTENCE_START_PATTERN =
            new Regex("(^|[\u2026?!.]\\s)\\w");

    public static final Regex SPACE_BEFORE_PUNCT_PATTERN =
            new Regex(" +([\u2026?!.])");

    public Locale locale;

    public final StringBuilder buffer = new StringBuilder();

    public final ArrayList<OcrSymbol> words = new ArrayList<>();

    public final ArrayList<Float> lines = new ArrayList<>();
}
