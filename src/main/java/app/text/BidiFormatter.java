/*
 * Wraps a string for display inside text of a known base direction, adding Unicode marks and
 * embeddings so its direction neither leaks into nor is changed by the surrounding text.
 * unicodeWrap resolves the string's direction with a first-strong estimator. It then uses
 * getEntryDirectionality and getExitDirectionality, which scan forward from the start and backward
 * from the end while tracking embedding levels, to choose whether to put an LRM or RLM before and
 * after the string. The two shared instances cover left-to-right and right-to-left contexts.
 */
package app.text;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {

    public static final String LRM;
    public static final BidiFormatter DEFAULT_LTR;
    public static final String RLM;
    public static final BidiFormatter DEFAULT_RTL;

    static {
        DirectionEstimator defaultHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR_HEURISTIC;
        // U+200E is the left-to-right mark and U+200F the right-to-left mark, invisible zero-width
        // characters with a strong direction.
        LRM = Character.toString('\u200e');
        RLM = Character.toString('\u200f');
        DEFAULT_LTR = new BidiFormatter(false);
        DEFAULT_RTL = new BidiFormatter(true);
    }

    /**
     * True when the surrounding text is right-to-left; unicodeWrap compares the string's resolved
     * direction against it.
     */
    public final boolean isRtlContext;

    public BidiFormatter(boolean rtlContext) {
        DirectionEstimator defaultHeuristic = TextDirectionHeuristics.LTR_HEURISTIC;
        isRtlContext = rtlContext;
    }

    // Direction of the text at its start: 1 for RTL, -1 for LTR, 0 if unknown.
    public static int getEntryDirectionality(CharSequence str) {
        ByteDecoder d = new ByteDecoder(str);
        d.index = 0;
        // Level of the first character found inside an open embedding; a nonzero value ends the
        // forward scan. At level 0 a strong character returns at once, while weak and neutral
        // characters leave this at 0 so the scan goes on.
        int firstNonEmptyEmbeddingLevel = 0;
        int embeddingLevelDir = 0;
        int embeddingLevel = 0;
        while (true) {
            int index = d.index;
            if (index >= d.length || firstNonEmptyEmbeddingLevel != 0) {
                break;
            }
            CharSequence text = d.text;
            byte directionality;
            d.lastChar = text.charAt(index);
            // A high surrogate is read as a full code point, so index moves past both halves of
            // the pair.
            if (Character.isHighSurrogate(d.lastChar)) {
                int codePoint = Character.codePointAt(text, d.index);
                d.index += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                d.index++;
                char lastChar = d.lastChar;
                // Characters below U+0700 take their class from the DIRECTIONALITY_CACHE table;
                // others ask Character.getDirectionality.
                if (lastChar < '\u0700') {
                    directionality = ByteDecoder.DIRECTIONALITY_CACHE[lastChar];
                } else {
                    directionality = Character.getDirectionality(lastChar);
                }
            }
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    if (directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL) {
                        continue;
                    }
                    switch (directionality) {
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                            // Embeddings and overrides open a level and record their direction; a
                            // pop closes one and clears embeddingLevelDir to 0.
                            embeddingLevel++;
                            embeddingLevelDir = -1;
                            continue;
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                            embeddingLevel++;
                            embeddingLevelDir = 1;
                            continue;
                        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                            embeddingLevel--;
                            embeddingLevelDir = 0;
                            continue;
                        default:
                            break;
                    }
                } else if (embeddingLevel == 0) {
                    return 1;
                }
            } else if (embeddingLevel == 0) {
                return -1;
            }
            firstNonEmptyEmbeddingLevel = embeddingLevel;
        }
        if (firstNonEmptyEmbeddingLevel != 0) {
            // If the last control before that character was an opener, the text starts in that
            // opener's direction, e.g. U+202B followed by 'a' returns 1 even though 'a' is LTR.
            if (embeddingLevelDir != 0) {
                return embeddingLevelDir;
            }
            // Otherwise walk back with prev(): pops raise the level and unmatched openers lower it
            // until the opener of the first text's level is met. E.g. U+202B U+202A U+202C 'x'
            // gives 'x' at level 1 with no direction; going back, the pop makes 2, U+202A drops to
            // 1, and U+202B matches 1, returning 1.
            while (d.index > 0) {
                switch (d.prev()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel++;
                        continue;
                    default:
                        continue;
                }
                embeddingLevel--;
            }
        }
        // No strong character and no embedded text, e.g. an empty or all-digit string, gives 0.
        return 0;
    }

    // Direction of the text at its end: 1 for RTL, -1 for LTR, 0 if unknown.
    public static int getExitDirectionality(CharSequence str) {
        ByteDecoder d = new ByteDecoder(str);
        d.index = d.length;
        int embeddingLevel = 0;
        // Level of the last character (the first met going backward, where pops open levels) that
        // lies inside an embedding; once set, further characters are skipped until the matching
        // opener.
        int lastNonEmptyEmbeddingLevel = 0;
        while (d.index > 0) {
            byte directionality = d.prev();
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    if (directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL) {
                        continue;
                    }
                    switch (directionality) {
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                            // An opener at the recorded level decides the result. E.g. 'abc'
                            // U+202B, a Hebrew letter, U+202C: the pop raises the level to 1, the
                            // letter records 1, and U+202B matches, returning 1. An opener at the
                            // very end with no pop after it matches at level 0 and returns its own
                            // direction.
                            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                                return -1;
                            }
                            embeddingLevel--;
                            continue;
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                            if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                                return 1;
                            }
                            embeddingLevel--;
                            continue;
                        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                            embeddingLevel++;
                            continue;
                        default:
                            if (lastNonEmptyEmbeddingLevel == 0) {
                                break;
                            }
                            continue;
                    }
                } else {
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyEmbeddingLevel != 0) {
                        continue;
                    }
                }
            } else {
                if (embeddingLevel == 0) {
                    return -1;
                }
                if (lastNonEmptyEmbeddingLevel != 0) {
                    continue;
                }
            }
            lastNonEmptyEmbeddingLevel = embeddingLevel;
        }
        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        DirectionEstimator heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR_HEURISTIC;
        if (str == null) {
            return null;
        }
        // Resolved direction of the whole string from its first strong character; it decides
        // whether an explicit embedding is needed.
        boolean isResolvedRtl = heuristic.estimateRtl(str.length(), str);
        SpannableStringBuilder result = new SpannableStringBuilder();
        boolean entryRtl = (isResolvedRtl ? TextDirectionHeuristics.RTL_HEURISTIC : TextDirectionHeuristics.LTR_HEURISTIC)
                .estimateRtl(str.length(), str);
        // In an LTR context an LRM goes first when the string starts RTL, in an RTL context an RLM
        // when it starts LTR, and otherwise nothing is added.
        result.append(
                (!isRtlContext && (entryRtl || getEntryDirectionality(str) == 1))
                        ? LRM
                        : (isRtlContext && (!entryRtl || getEntryDirectionality(str) == -1)) ? RLM : ""
        );
        // A string whose resolved direction differs from the context is enclosed in U+202B (RTL
        // embedding) or U+202A (LTR embedding) and closed with U+202C, the pop character.
        if (isResolvedRtl != isRtlContext) {
            result.append(isResolvedRtl ? '\u202b' : '\u202a');
            result.append(str);
            result.append('\u202c');
        } else {
            result.append(str);
        }
        boolean exitRtl = (isResolvedRtl ? TextDirectionHeuristics.RTL_HEURISTIC : TextDirectionHeuristics.LTR_HEURISTIC)
                .estimateRtl(str.length(), str);
        // The trailing mark follows the same rule as the leading one but tests how the string
        // ends, so neutral characters after it keep the context direction.
        result.append(
                (!isRtlContext && (exitRtl || getExitDirectionality(str) == 1))
                        ? LRM
                        : (isRtlContext && (!exitRtl || getExitDirectionality(str) == -1)) ? RLM : ""
        );
        return result;
    }

}
