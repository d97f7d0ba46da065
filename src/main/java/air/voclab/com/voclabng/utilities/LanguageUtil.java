package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.R;

import android.app.Activity;

import java.util.Arrays;

public class LanguageUtil {

    /**
     * Maps a locale string such as "en_GB", "de" or "zh_TW" to the three-letter code of the
     * native texts in the content. Any other locale gives "euk".
     */
    public static String getLanguageKeyForItems(String localeString) {
        // Lower-cased so that "en_US" and "EN_us" match the same way.
        String locale = localeString.toLowerCase();
        // Checked before the split, because plain "en" and every other English region fall through
        // to the default.
        if (locale.startsWith("en_us")) {
            return "eus";
        }
        if (locale.startsWith("zh")) {
            // Hong Kong speaks Cantonese; mainland China and Taiwan Mandarin
            return locale.contains("hk") ? "cca" : "cma";
        }
        // Only the language part counts, e.g. "de_AT" gives "ger".
        switch (locale.split("_")[0]) {
            case "de": return "ger";
            case "fr": return "fra";
            case "es": return "spa";
            case "it": return "ita";
            case "pt": return "por";
            case "ru": return "rus";
            case "ja": return "jpn";
            case "ar": return "ara";
            default: return "euk";
        }
    }

    /**
     * The label in R.array.forms_array of a form code in R.array.forms_array_values; an unknown
     * code is shown as it is, a missing one as "".
     */
    public static String getWordFormString(Activity ctx, String form) {
        if (form == null) {
            return "";
        }
        // Both arrays must stay the same length and in the same order.
        int position = Arrays.asList(ctx.getResources().getStringArray(R.array.forms_array_values)).indexOf(form);
        return position < 0 ? form : ctx.getResources().getStringArray(R.array.forms_array)[position];
    }
}
