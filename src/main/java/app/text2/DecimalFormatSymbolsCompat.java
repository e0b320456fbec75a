/*
 * Returns the ICU decimal symbols for a locale by calling DecimalFormatSymbols.getInstance
 * directly.
 */
package app.text2;

import android.icu.text.DecimalFormatSymbols;

import java.util.Locale;

public abstract class DecimalFormatSymbolsCompat {

    public static DecimalFormatSymbols getDecimalFormatSymbols(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
