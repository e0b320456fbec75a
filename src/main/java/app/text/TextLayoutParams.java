/*
 * Value object holding a paint, a text direction heuristic, a line-break strategy and a
 * hyphenation frequency, built from those values or from framework PrecomputedText.Params. equals,
 * hashCode and toString read the paint's current attributes on each call instead of a snapshot,
 * and switch between locale-list and single-locale calls by API level. The paint is stored by
 * reference, so changing it later changes how instances compare and hash.
 */
package app.text;

import android.graphics.Typeface;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public final class TextLayoutParams {

    public TextLayoutParams(
            TextPaint textPaint,
            TextDirectionHeuristic textDir,
            int breakStrategy,
            int hyphenationFrequency
    ) {
        super();
        // On API 29 and later the four values also pass through a PrecomputedText.Params.Builder,
        // which is built and dropped; the fields are set the same way on every level.
        if (Build.VERSION.SDK_INT >= 29) {
            PrecomputedText.Params.Builder builder = TextLayoutHelper.newParamsBuilder(textPaint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDir);
            TextLayoutHelper.buildParams(builder);
        }
        this.textPaint = textPaint;
        this.textDirection = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }


    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;

    @Override
    public final boolean equals(Object other) {
        TextLayoutParams otherTextLayoutParams;
        boolean result = false;
        if (other == this) return true;
        if (other instanceof TextLayoutParams) {
            otherTextLayoutParams = (TextLayoutParams) other;
            TextPaint otherTextPaint = otherTextLayoutParams.textPaint;
            TextPaint thisTextPaint = this.textPaint;
            int sdk = Build.VERSION.SDK_INT;
            // Break strategy and hyphenation frequency are compared only on API 23 and later; on
            // older levels two instances differing only in them compare equal.
            if (sdk >= 23) {
                boolean thisBreakStrategyIsEqualToOther = this.breakStrategy == otherTextLayoutParams.breakStrategy;
                if (thisBreakStrategyIsEqualToOther) {
                    thisBreakStrategyIsEqualToOther = this.hyphenationFrequency == otherTextLayoutParams.hyphenationFrequency;
                }
                if (!thisBreakStrategyIsEqualToOther) return false;
            }
            // Paint attributes are compared one by one, floats with ==. Locales use the locale
            // list on API 24+ and the single locale before that. Typefaces compare null-safely, so
            // two null typefaces match.
            if (thisTextPaint.getTextSize() == otherTextPaint.getTextSize()
                    && thisTextPaint.getTextScaleX() == otherTextPaint.getTextScaleX()
                    && thisTextPaint.getTextSkewX() == otherTextPaint.getTextSkewX()
                    && thisTextPaint.getLetterSpacing() == otherTextPaint.getLetterSpacing()
                    && TextUtils.equals(thisTextPaint.getFontFeatureSettings(), otherTextPaint.getFontFeatureSettings())
                    && thisTextPaint.getFlags() == otherTextPaint.getFlags()
                    && (sdk >= 24
                    ? thisTextPaint.getTextLocales().equals(otherTextPaint.getTextLocales())
                    : thisTextPaint.getTextLocale().equals(otherTextPaint.getTextLocale()))) {
                Typeface typefaceThisTextPaint = thisTextPaint.getTypeface();
                Typeface typefaceOtherTextPaint = otherTextPaint.getTypeface();
                result = typefaceThisTextPaint == null ? typefaceOtherTextPaint == null : typefaceThisTextPaint.equals(typefaceOtherTextPaint);
            }
            if (result) {
                // The direction heuristic is compared by reference, so heuristics that behave
                // alike but are different instances do not match.
                return this.textDirection == otherTextLayoutParams.textDirection;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        TextDirectionHeuristic textDirection = this.textDirection;
        int sdk = Build.VERSION.SDK_INT;
        int hyphenationFrequency = this.hyphenationFrequency;
        int breakStrategy = this.breakStrategy;
        TextPaint textPaint = this.textPaint;
        // Hashes the paint attributes, direction, break strategy and hyphenation frequency on
        // every API level; only the locale call changes at API 24.
        return sdk >= 24 ? ObjectsCompat.hash(
                textPaint.getTextSize(),
                textPaint.getTextScaleX(),
                textPaint.getTextSkewX(),
                textPaint.getLetterSpacing(),
                textPaint.getFlags(),
                textPaint.getTextLocales(),
                textPaint.getTypeface(),
                textPaint.isElegantTextHeight(),
                textDirection,
                breakStrategy,
                hyphenationFrequency
        ) : ObjectsCompat.hash(
                textPaint.getTextSize(),
                textPaint.getTextScaleX(),
                textPaint.getTextSkewX(),
                textPaint.getLetterSpacing(),
                textPaint.getFlags(),
                textPaint.getTextLocale(),
                textPaint.getTypeface(),
                textPaint.isElegantTextHeight(),
                textDirection,
                breakStrategy,
                hyphenationFrequency
        );
    }

    @Override
    public final String toString() {
        TextPaint textPaint;
        int sdk;
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        textPaint = this.textPaint;
        builder.append("textSize=" + textPaint.getTextSize());
        builder.append(", textScaleX=" + textPaint.getTextScaleX());
        builder.append(", textSkewX=" + textPaint.getTextSkewX());
        sdk = Build.VERSION.SDK_INT;
        builder.append(", letterSpacing=" + textPaint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());

        if (sdk >= 24) {
            builder.append(", textLocale=" + textPaint.getTextLocales());
        } else {
            builder.append(", textLocale=" + textPaint.getTextLocale());
        }

        builder.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings are printed from API 26 on; flags and font feature settings
        // never appear in the string.
        if (sdk >= 26) {
            builder.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }

        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Copies the paint, direction and both layout settings from framework Params; no builder is
     * run on this path.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

}
